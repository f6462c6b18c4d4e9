/*
 * Feeds an expandable list of attachment groups: a photo group shows its items as rows of
 * thumbnail cells, while file and video groups show one row per item. Group headers are hidden
 * when a group is empty or when only one group has items. Each child row holds both a media strip
 * and a file row; reset hides both, and loading shows only the one that fits the group type.
 * Clicks become camera, show, open, share or delete actions, which go to the given action listener
 * or the popup action menu. Thumbnails load in background tasks that share one bitmap cache, which
 * is kept across activity recreation.
 */
package com.zenvozo.carrymap.base.ui.screen.attachment;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvozo.ade.core.cache.Cache;
import com.zenvozo.ade.core.cache.manager.memory.BmpMemoryManager;
import com.zenvozo.ade.core.dispose.DisposeHelper;
import com.zenvozo.ade.core.task.bindable.TaskBindable;
import com.zenvozo.ade.core.task.bindable.TaskViews;
import com.zenvozo.ade.core.util.bitmap.BitmapSize;
import com.zenvozo.ade.core.util.bitmap.BitmapSource;
import com.zenvozo.ade.core.util.file.FileUtils;
import com.zenvozo.ade.ui.adapter.Layout;
import com.zenvozo.ade.ui.adapter.expandable.ExpandableLayoutAdapter;
import com.zenvozo.ade.ui.adapter.holder.ViewsHolder;
import com.zenvozo.ade.ui.view.image.ImageView;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.core.manager.attachment.action.OpenAction;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachGroup;
import com.zenvozo.carrymap.base.core.manager.attachment.model.AttachItem;
import com.zenvozo.carrymap.base.core.manager.attachment.model.IAttachmentItem;
import com.zenvozo.carrymap.base.core.manager.attachment.task.ThumbnailTask;
import com.zenvozo.carrymap.controls.core.action.Actions;
import com.zenvozo.carrymap.controls.core.action.model.CameraAction;
import com.zenvozo.carrymap.controls.core.action.model.DeleteAction;
import com.zenvozo.carrymap.controls.core.action.model.ShareAction;
import com.zenvozo.carrymap.controls.core.action.model.ShowAttachmentsAction;
import com.zenvozo.carrymap.controls.ui.action.ActionMenu;
import com.zenvozo.carrymap.controls.ui.action.listener.ActionListener;
import com.zenvozo.carrymap.sdk.map.layer.ILayer;

import java.util.ArrayList;
import java.util.List;

@Layout(layoutName = "lst_attachment_group_item", childLayoutName = "lst_attachment_item")
public class AttachmentAdapter extends ExpandableLayoutAdapter<AttachGroup, IAttachmentItem, AttachmentAdapter.GroupHolder, AttachmentAdapter.ChildHolder> {

	private final static String TAG = AttachmentAdapter.class.getName() ;
	/**
	 * Key under which the bitmap cache is stored in the activity's retained instances.
	 */
	private static final String KEY_BUNDLE_CACHE = TAG + ".key_bundle_cache";

	private final AttachmentActivity activity;
	private final DisposeHelper disposeHelper;
	private Cache<Bitmap> bitmapCache;

	private final ILayer layer;

	private final ActionMenu<IAttachmentItem> actionMenu;
	private final ActionListener<IAttachmentItem> actionListener;

	private final BitmapSize bitmapSize;


	public AttachmentAdapter(AttachmentActivity activity, ILayer layer, ActionListener<IAttachmentItem> actionListener) {
		super(activity);

		this.activity = activity;
		this.disposeHelper = activity.getActivityDisposeHelper();

		// Reuses a cache retained by a previous activity instance, so thumbnails survive
		// recreation. A new memory-backed cache is made and stored under the same key only when
		// none is found.
		this.bitmapCache = (Cache<Bitmap>) activity.getRetainInstance(KEY_BUNDLE_CACHE);
		if (this.bitmapCache == null) {
			this.bitmapCache = new Cache<>(new BmpMemoryManager());
			activity.putRetainInstance(KEY_BUNDLE_CACHE, this.bitmapCache);
		}
		this.layer = layer;

		this.actionMenu = new ActionMenu<>();
		this.actionListener = actionListener;
		this.actionMenu.setActionListener(actionListener);

		// The same value is used for width and height, so every thumbnail task asks for a square
		// size.
		int size = R.dimen.lst_attachment_grid_cell_min_height;
		bitmapSize = BitmapSize.create(size, size);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		AttachGroup group = getGroup(groupPosition);
		if (group.getType() == AttachGroup.Type.PHOTO) {
			// Photo rows hold two items each, so the count rounds up: 5 photos give ceil(2.5) = 3
			// rows, and the last row fills one cell. onLoadMediaContent steps by the number of
			// cells in the child layout, so that layout must have the same two cells.
			return (int) Math.ceil(group.size() / 2d);
		} else {
			return group.size();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View rootView = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		// Hides the header for an empty group, and also whenever only one group has items, so a
		// single list shows without a caption. isSingleGroup rescans every group on each call.
		if (getGroup(groupPosition).isEmpty() || isSingleGroup()) {
			rootView.setVisibility(View.GONE);
		} else {
			rootView.setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	protected GroupHolder onCreateGroupHolder(View rootView) {
		return new GroupHolder(rootView);
	}

	@Override
	protected void onLoadGroupContent(GroupHolder holder, AttachGroup data, int groupPosition, boolean isExpanded) {
		holder.captionTextView.setText(data.getName());
	}

	@Override
	protected ChildHolder onCreateChildHolder(View rootView) {
		return new ChildHolder(rootView);
	}

	@Override
	protected void onSetChildListeners(ChildHolder holder) {
		super.onSetChildListeners(holder);
		// Listeners are attached once per holder and read the item from the cell's tag at click
		// time. Rebinding a recycled row only needs to reset the tag. The item's action type picks
		// camera, show attachments or open; any other type does nothing.
		for (MediaCell mediaCell : holder.mediaCells) {
			mediaCell.rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					IAttachmentItem item = (IAttachmentItem) v.getTag();
					IAttachmentItem.ActionType actionType = item.getActionType();
					if (actionType == IAttachmentItem.ActionType.ACTION_OPEN_CAMERA) {
						AttachmentAdapter.this.actionListener.onActionClick(item, new CameraAction(0, 0));
					} else if (actionType == IAttachmentItem.ActionType.ACTION_OPEN_IMAGE) {
						AttachmentAdapter.this.actionListener.onActionClick(item,
								new ShowAttachmentsAction(R.drawable.img_action_attach, R.string.action_attachments));
					} else if (actionType == IAttachmentItem.ActionType.ACTION_OPEN_FILE) {
						AttachmentAdapter.this.actionListener.onActionClick(item, new OpenAction());
					}
				}
			});
		}

		holder.fileCell.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is set in onLoadFileContent and is cast to AttachItem here, so items in
				// file and video groups must be AttachItem instances.
				AttachItem item = (AttachItem) v.getTag();
				AttachmentAdapter.this.actionListener.onActionClick(item, new OpenAction());
			}
		});

		holder.fileCell.actionsImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AttachItem item = (AttachItem) v.getTag();
				// Share is always offered; delete is added only for editable items.
				Actions actions = new Actions();
				actions.add(new ShareAction(R.drawable.img_action_share, R.string.action_share));
				if (item.isEditable()) {
					actions.add(new DeleteAction(R.drawable.img_action_delete, R.string.action_delete));
				}
				actionMenu.show(activity, item, actions, v);
			}
		});
	}

	@Override
	protected void onLoadChildContent(ChildHolder holder, IAttachmentItem data, int groupPosition, int childPosition, boolean isLastChild) {
		AttachGroup attachGroup = getGroup(groupPosition);
		// Resetting first hides both layouts and all media cells, so a recycled row of the other
		// kind shows nothing left over before the matching layout is made visible.
		holder.reset();

		// File and video groups share the single file row, and photo groups use the cell strip. A
		// type not listed here leaves the row hidden after the reset.
		switch (attachGroup.getType()) {
			case PHOTO:
				onLoadMediaContent(holder, attachGroup, groupPosition, childPosition, isLastChild);
				break;
			case FILE:
			case VIDEO:
				onLoadFileContent(holder, data, groupPosition, childPosition, isLastChild);
				break;
		}
	}

	private void onLoadMediaContent(ChildHolder holder, AttachGroup attachGroup, int groupPosition, int childPosition, boolean isLastChild) {
		int cellsCount = holder.mediaCells.size();
		int mediaCellIndex = 0;
		// Row childPosition starts at item childPosition * cellsCount. With 2 cells, row 1 shows
		// items 2 and 3. The loop stops at the end of the group, so cells unused in a short last
		// row stay INVISIBLE from the reset and keep their spacing. Here getChild is indexed by
		// item, not by row.
		for (int i = childPosition * cellsCount; i < attachGroup.size() && mediaCellIndex < cellsCount; i++, mediaCellIndex++) {
			IAttachmentItem item = getChild(groupPosition, i);

			MediaCell mediaCell = holder.mediaCells.get(mediaCellIndex);
			setImage(mediaCell, item);
			mediaCell.rootView.setTag(item);
			mediaCell.nameTextView.setText(item.getName());
			mediaCell.rootView.setVisibility(View.VISIBLE);
		}

		holder.mediaLinearLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * For file and video groups each row is one item, so data is the item itself.
	 */
	private void onLoadFileContent(ChildHolder holder, IAttachmentItem data, int groupPosition, int childPosition, boolean isLastChild) {
		FileCell fileCell = holder.fileCell;

		setIconType(fileCell, data);

		fileCell.rootView.setTag(data);
		// Falls back to the full name when FileUtils yields no file name.
		String fileName = FileUtils.getFileName(data.getName());
		if (fileName == null) {
			fileName = data.getName();
		}
		fileCell.nameTextView.setText(fileName);
		fileCell.actionsImageButton.setTag(data);
		// Shows the divider on every row except the last one in the group.
		setVisibility(!isLastChild, fileCell.dividerView);

		holder.fileLinearLayout.setVisibility(View.VISIBLE);
	}

	private void setImage(MediaCell cell, IAttachmentItem item) {
		// Makes a new task for each bind. The bindable ties the cell's progress bar to the task,
		// and loadImage starts the load. onReset cancels any load still running when the row is
		// reused.
		ThumbnailTask imageTask = new ThumbnailTask(disposeHelper, bitmapCache, item, layer, bitmapSize);
		BitmapSource bitmapSource = new BitmapSource(0, 0, imageTask);
		cell.previewTaskBindable.bindTask(imageTask);
		cell.previewImageView.loadImage(bitmapSource);
	}

	private void setIconType(FileCell fileCell, IAttachmentItem data
	) {
		fileCell.iconImageView.setImageResource(0);
		// A String switch is case-sensitive, so an extension such as "PDF" falls through to the
		// generic file icon.
		String mType = FileUtils.getExtension(data.getName());
		switch (mType) {
			case "doc":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_doc);
				break;
			case "docx":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_docx);
				break;
			case "xls":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_xls);
				break;
			case "xlsx":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_xlsx);
				break;
			case "txt":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_txt);
				break;
			case "pdf":
				fileCell.iconImageView.setImageResource(R.drawable.img_file_pdf);
				break;
			default:
				fileCell.iconImageView.setImageResource(R.drawable.img_file);
		}
	}

	private boolean isSingleGroup() {
		int nonEmptyCount = 0;
		for (int i = 0; i < getGroupCount(); i++) {
			if (!getGroup(i).isEmpty()) {
				nonEmptyCount ++;
			}
		}
		// True only when exactly one group has items; when every group is empty this is false, so
		// headers stay shown unless the group itself is empty.
		return nonEmptyCount == 1;
	}

	public static class GroupHolder extends ViewsHolder {

		private final TextView captionTextView = findViewById(R.id.lst_attachment_group_item_txt_caption);

		public GroupHolder(View rootView) {
			super(rootView);
		}
	}

	public static class ChildHolder extends ViewsHolder {

		private final LinearLayout mediaLinearLayout = findViewById(R.id.lst_attachment_item_lin_media);
		private final LinearLayout fileLinearLayout = findViewById(R.id.lst_attachment_item_lin_file);

		private final List<MediaCell> mediaCells = new ArrayList<>();
		private final FileCell fileCell;

		public ChildHolder(View rootView) {
			super(rootView);
			// Builds one cell per child of the media layout, in order. The layout needs at least
			// one child, since the next line reads the last cell.
			for (int i = 0; i < mediaLinearLayout.getChildCount(); i++) {
				mediaCells.add(new MediaCell(mediaLinearLayout.getChildAt(i)));
			}
			// Последний элемент.
			mediaCells.get(mediaCells.size() - 1).dividerView.setVisibility(View.GONE);

			// The file row is the first child of the file layout.
			fileCell = new FileCell(fileLinearLayout.getChildAt(0));
		}

		@Override
		protected void onReset() {
			// Cancels thumbnail loads still running and clears the picture, so a recycled cell
			// never shows another item's image. INVISIBLE rather than GONE keeps the cell's width
			// in the row.
			for (MediaCell mediaCell : mediaCells) {
				mediaCell.previewImageView.cancelLoadImage();
				mediaCell.previewImageView.setImageResource(0);

				mediaCell.rootView.setVisibility(View.INVISIBLE);
			}

			fileLinearLayout.setVisibility(View.GONE);
			mediaLinearLayout.setVisibility(View.GONE);
		}
	}

	private static class MediaCell extends ViewsHolder {

		private final ProgressBar previewProgressBar = findViewById(R.id.lst_attachment_media_item_prb_preview);
		private final ImageView previewImageView = findViewById(R.id.lst_attachment_media_item_img_preview);
		private final TextView nameTextView = findViewById(R.id.lst_attachment_media_item_name);
		private final View dividerView = findViewById(R.id.lst_attachment_media_item_divider);

		/**
		 * Registers the cell's progress bar with the bindable, so each task later bound in
		 * setImage drives it.
		 */
		public final TaskBindable previewTaskBindable = new TaskBindable();

		public MediaCell(View rootView) {
			super(rootView);
			previewTaskBindable.onBind(new TaskViews(rootView)
					.setShow(previewProgressBar));
		}
	}

	private static class FileCell extends ViewsHolder {

		private final ImageView iconImageView = findViewById(R.id.lst_attachment_file_item_img_icon);
		private final TextView nameTextView = findViewById(R.id.lst_attachment_file_item_txt_name);
		private final ImageButton actionsImageButton = findViewById(R.id.lst_attachment_file_item_btn_action);
		private final View dividerView = findViewById(R.id.lst_attachment_file_item_divider_view);

		public FileCell(View rootView) {
			super(rootView);
			// Keeps the button from taking focus; a focusable child in an Android list row stops
			// the row itself from getting clicks.
			actionsImageButton.setFocusable(false);
		}
	}
}
