/*
 * An explorer item for a map file of type "cmf", offering a preview, a logo, a lock state, an
 * expiry date, info and one map layer. Each of these goes through getUgd, which opens the file
 * once and reopens it only when the file's modification time changes. It opens with the password
 * stored for the source uid and that time. lock and unlock change the file's access and clear or
 * store that password, and later opens and createLayers use it. Builder turns matching sources
 * into items, wrapping them in FileSource.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.item;

import android.graphics.Bitmap;

import com.zenvozo.ade.core.ADE;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapUtils;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.explorer.action.LockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.action.UnlockAction;
import com.zenvozo.carrymap.base.core.manager.explorer.state.TimeState;
import com.zenvozo.carrymap.base.core.manager.legend.model.LegendLayerImpl;
import com.zenvozo.carrymap.controls.core.explorer2.ItemBuilder;
import com.zenvozo.carrymap.controls.core.explorer2.item.DateItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Info;
import com.zenvozo.carrymap.controls.core.explorer2.item.InfoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.ItemImpl;
import com.zenvozo.carrymap.controls.core.explorer2.item.LayerItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LockedItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.LogoItem;
import com.zenvozo.carrymap.controls.core.explorer2.item.Preview;
import com.zenvozo.carrymap.controls.core.explorer2.source.FileSource;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.carrymap.controls.core.legend2.LegendLayer;
import com.zenvozo.carrymap.controls.core.security.SecurityManager;
import com.zenvozo.carrymap.controls.core.security.model.Password;
import com.zenvozo.carrymap.controls.core.state.State;
import com.zenvozo.carrymap.sdk.cmf.CMFile;
import com.zenvozo.carrymap.sdk.cmf.UGDFile;
import com.zenvozo.carrymap.sdk.cmf.UGDMapLayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class UGDItem extends ItemImpl implements ShareItem, DateItem, LockedItem, InfoItem,
        LayerItem, LogoItem {

    public static final String TYPE = "cmf";

    /**
     * These hold the opened file and the modification time it was opened at. Only getUgd sets
     * them, and modifyTime starts at 0.
     */
    private UGDFile ugd;
    private long modifyTime;


    protected UGDItem(Source source) {
        super(source);
    }

    @Override
    public FileSource getSource() {
        return (FileSource) super.getSource();
    }

    @Override
    public String getShareType() {
        return "file";
    }


    public File getFile() {
        return getSource().getFile();
    }


    @Override
    public Preview loadPreview(int width, int height) {
        BitmapSize size = new BitmapSize(width, height);

        Bitmap preview = BitmapUtils.decodeSampled(ADE.getResources(),
                R.drawable.img_file_cmf, size);

        return new Preview(preview, true);
    }


    @Override
    public Preview loadLogo(int width, int height) {
        // Any exception here, such as from a null getUgd result, falls back to the generic
        // drawable.
        try {
            Bitmap logo = Reduction.assertNull(getUgd().getLogo());
            return new Preview(logo, false);
        } catch (Exception e) {
            BitmapSize size = new BitmapSize(width, height);
            Bitmap preview = BitmapUtils.decodeSampled(ADE.getResources(),
                    R.drawable.img_file_cmf2, size);

            return new Preview(preview, true);
        }
    }


    @Override
    public CharSequence getName() {
        final int color = ADE.getColor(R.color.text_gray_light);

        return getSource().getSpannableName(color);
    }

    @Override
    public CharSequence getDescription() {
        return super.getDescription();
    }

    @Override
    public State getState() {
        UGDFile ugd = getUgd();
        if(ugd != null) {
            // Limited access maps to a state by reason. An expired date gives the time state, and
            // a wrong password offers unlocking. Any other reason falls through to null.
            if (ugd.getOpenState() == CMFile.OpenState.LIMITED_ACCESS) {
                switch (ugd.getReason()) {
                    case EXPIRED_DATE:
                        return new TimeState();
                    case INVALID_PASSWORD:
                        return new UnlockAction();
                }
            } else if (isProtectedByPassword()) {
                return new LockAction();
            }
        }
        return null;
    }

    @Override
    public Long getStartDate() {
        return null;
    }

    @Override
    public Long getExpireDate() {
        UGDFile ugd = getUgd();
        return ugd != null ? ugd.getExpireDate() : null;
    }

    private boolean isProtectedByPassword() {
        UGDFile ugd = getUgd();
        return ugd != null && ugd.isProtectedByPassword();
    }

    @Override
    public boolean lock() {
        if (!isProtectedByPassword()) {
            return false;
        } else {
            UGDFile ugd = getUgd();

            // If the file already denies access, this counts as success with no change. Otherwise
            // a successful lock clears the stored password for this uid.
            if (!ugd.isDenyAccessByPassword()) {
                if (ugd.lock()) {
                    new SecurityManager().putPassword(getSource().getUid(), null);
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    @Override
    public boolean unlock(String password) {
        // isProtectedByPassword runs getUgd first, which refreshes modifyTime, so the password
        // built below is tied to the current file time.
        if (isProtectedByPassword()) {
            UGDFile ugd = getUgd();
            Password p = Password.ugd(password, modifyTime);
            if (ugd.unlock(p.toString())) {
                // Storing the password lets getUgd, createLayers and getPassword find it later by
                // uid and modification time.
                new SecurityManager().putPassword(getSource().getUid(), p);
                return true;
            } else {
                return false;
            }
        } else {
            // A file without a password counts as unlocked.
            return true;
        }
    }

    @Override
    public Info loadInfo() throws Exception {
        UGDFile ugd = getUgd();
        if (ugd == null) {
            throw new IOException();
        }


        Info info = new Info(ugd.getMapName());
        // Only the map name is given unless the file is fully open.
        if (ugd.getOpenState() == CMFile.OpenState.FULL_ACCESS) {
            info.setPublisher(ugd.getPublisher());
            info.setAuthor(ugd.getAuthor());
            info.setCompany(ugd.getCompany());
            info.setEmail(ugd.getEmail());
            info.setUrl(ugd.getUrl());
            info.setAdditionalInfo(ugd.getAdditionalInfo());
        }

        return info;
    }


    private synchronized UGDFile getUgd() {
        File file = getFile();
        // A missing file drops the cache and returns null. A failed open also gives null, so
        // callers treat null as unreadable.
        if (!file.exists()) {
            ugd = null;
        } else if (ugd == null || (file.lastModified() != modifyTime)) {
            try {
                // modifyTime is set before opening, so a failed open still records the new time.
                // The next call retries only because ugd is null.
                modifyTime = file.lastModified();
                SecurityManager securityManager = new SecurityManager();
                Password password = securityManager.getPassword(getSource().getUid(), modifyTime);
                ugd = new UGDFile(file, password.toString());
            } catch (Exception e) {
                ugd = null;
            }
        }

        return ugd;
    }

    @Override
    public List<LegendLayer> createLayers() throws Exception {
        if (!getFile().exists()) {
            throw new FileNotFoundException();
        }

        UGDFile ugd = getUgd();
        if (ugd == null) {
            throw new IOException();
        }
        ugd.assertLimitedAccess();

        SecurityManager securityManager = new SecurityManager();
        securityManager.getDeviceID();

        // The layer gets the password for the time that getUgd just recorded, and reads the file
        // by its absolute path.
        Password password = securityManager.getPassword(getSource().getUid(), modifyTime);

        UGDMapLayer map = new UGDMapLayer(getFile().getAbsolutePath(), password.toString(), false);


        return Collections.<LegendLayer>singletonList(
                new LegendLayerImpl(getSource(), map, null, getName().toString())
        );
    }


    /**
     * This uses the time from the last getUgd call, which is 0 before any call.
     */
    public Password getPassword() {
        return new SecurityManager().getPassword(getSource().getUid(), modifyTime);
    }


    public static class Builder implements ItemBuilder {

        private static final long serialVersionUID = -3654580429776973151L;

        @Override
        public boolean isSuitable(Source source) {
            // This matches on the source's type string alone.
            return TYPE.equals(source.getType());
        }

        @Override
        public UGDItem build(Source source) {
            // An unsuitable source gives null. Other sources are wrapped in a FileSource when
            // needed, because getSource casts to it.
            if (!isSuitable(source)) {
                return null;
            }

            if (!(source instanceof FileSource)) {
                source = new FileSource(source);
            }
            return new UGDItem(source);
        }

    }

}
