/*
 * Shows one "what's new" page. newInstance stores the first entry of a Usages. onFindViews looks
 * up the views, and onPostFindViews then fills them from that entry, or hides them all when there
 * is no entry. The close button tells the host activity, if it implements WhatsNewListener, and
 * then removes the enclosing pager fragment, found by tag. The instance is retained across
 * configuration changes so the stored entry survives, and the listener is dropped on detach.
 */
package com.zenvozo.whats_new.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenvozo.ade.ui.screen.Activity;
import com.zenvozo.ade.ui.screen.Fragment;
import com.zenvozo.ade.ui.screen.Layout;
import com.zenvozo.whats_new.R;
import com.zenvozo.whats_new.WhatsNewRIDContainer;
import com.zenvozo.carrymap.base.core.manager.poster.model.Color;
import com.zenvozo.carrymap.base.core.manager.poster.model.Details;
import com.zenvozo.carrymap.base.core.manager.poster.model.Title;
import com.zenvozo.carrymap.base.core.manager.poster.model.Usages;
import com.zenvozo.carrymap.base.core.manager.poster.model.WhatsNew;

@Layout(layoutName = "frg_whats_new")
public class WhatsNewFragment<TActivity extends Activity> extends Fragment<TActivity> {

    /**
     * Set only by newInstance, not through an arguments Bundle, so it survives recreation only
     * because the instance is retained; null means an empty page.
     */
    private WhatsNew whatsNew;
    private WhatsNewListener listener;

    /**
     * Filled in onFindViews; onPostFindViews and onSetListeners use them afterwards.
     */
    private TextView textViewTitle;
    private TextView textViewDetails;
    private ImageView imageView;
    private ImageView removePagerButton;

    /**
     * Only the first WhatsNew of the usage is shown. A null usage gives an empty, transparent
     * page.
     */
    public static WhatsNewFragment newInstance(Usages usage) {
        WhatsNewFragment fragment = new WhatsNewFragment();
        if(usage!=null) {
            fragment.whatsNew = usage.getWhatsNew().get(0);
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener still gets the pager closed, just without
        // the callback.
        if (context instanceof WhatsNewListener) {
            this.listener = (WhatsNewListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps whatsNew, which lives only in this field, when the activity is recreated.
        this.setRetainInstance(true);
    }

    @Override
    protected void onFragmentCreate(@Nullable Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        textViewTitle = findViewById(R.id.frg_whats_new_title);
        textViewDetails = findViewById(R.id.frg_whats_new_details);
        imageView = findViewById(R.id.frg_whats_new_img_view);
        removePagerButton = findViewById(R.id.frg_whats_new_remove);
    }

    @Override
    protected void onPostFindViews(@Nullable Bundle savedInstanceState) {
        super.onPostFindViews(savedInstanceState);
        // Steps run in order, so a null part such as a missing background, colour or image stops
        // every later step, e.g. the close icon is never set.
        try {
            if (whatsNew != null) {

                Color backColor = whatsNew.getBackground().getColor();

                // Alpha is scaled by 255, so an alpha of 1 becomes 255 while red, green and blue
                // pass through unchanged.
                getView().setBackgroundColor(android.graphics.Color.argb(
                        backColor.getAlpha() * 255,
                        backColor.getRed(),
                        backColor.getGreen(),
                        backColor.getBlue()
                ));

                Title title = whatsNew.getTitle();
                // A missing title or details hides only that text view; the rest of the page is
                // still filled.
                if (title != null) {
                    textViewTitle.setText(title.getText());
                    Color titleColor = title.getColor();
                    textViewTitle.setTextColor(android.graphics.Color.argb(
                            titleColor.getAlpha() * 255,
                            titleColor.getRed(),
                            titleColor.getGreen(),
                            titleColor.getBlue()
                    ));
                } else {
                    textViewTitle.setVisibility(View.GONE);
                }

                Details details = whatsNew.getDetails();
                if (details != null) {
                    textViewDetails.setText(details.getText());
                    Color detailsColor = details.getColor();
                    textViewDetails.setTextColor(android.graphics.Color.argb(detailsColor.getAlpha() * 255, detailsColor.getRed(), detailsColor.getGreen(), detailsColor.getBlue()));
                } else {
                    textViewDetails.setVisibility(View.GONE);
                }

                String imgName = whatsNew.getImage().getFilename();
                // The image is looked up by file name among this package's drawables. A result of
                // 0 means no match, and the view keeps whatever the layout gave it.
                int id = getResources().getIdentifier(imgName, "drawable", getContext().getPackageName());
                if (id != 0) {
                    imageView.setImageDrawable(getDrawable(id));
                }

                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                WhatsNewRIDContainer ridContainer = com.zenvozo.whats_new.WhatsNewRIDContainer.Companion.getShared();
                // With no shared container, the close button keeps its layout image.
                if (ridContainer != null) {
                    removePagerButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), ridContainer.getIconCloseImageRID(), null));
                }
            } else {
                // An empty page keeps no visible content, including the close button.
                getView().setBackgroundColor(this.getColor(R.color.clear));

                textViewTitle.setVisibility(View.GONE);

                textViewDetails.setVisibility(View.GONE);

                imageView.setVisibility(View.GONE);

                removePagerButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Incomplete content leaves the page partly filled
        }
    }

    @Override
    protected void onSetListeners() {
        super.onSetListeners();

        // The null check covers a layout without the close view.
        if (removePagerButton != null)
            removePagerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The listener is told before the removal is committed, so it runs while
                        // the pager is still attached.
                        if (listener != null) {
                            listener.onClosePages();
                        }
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();

                        // The tag is the pager class's toString(), so it only matches if the pager
                        // was added under that same string. Closing removes the whole pager, not
                        // just this page.
                        androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag(WhatsNewPager.class.toString());
                        if (fragment != null) {
                            fragmentManager.beginTransaction().remove(fragment).commit();
                        }
                    }
                }
            });
    }

    @Override
    public void onDetach() {
        // Cleared so the retained instance does not keep the old activity after it is recreated.
        this.listener = null;
        super.onDetach();
    }
}
