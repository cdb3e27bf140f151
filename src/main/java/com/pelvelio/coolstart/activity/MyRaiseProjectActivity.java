/*
 * Lists the user's fundraising projects and lets them post updates with photos to approved ones.
 * The presenter loads the projects as JSON and passes them to setMyRaiseProject. That method
 * builds a swipe list whose row type and swipe menu follow each project's audit status. For an
 * approved project, a popup collects text and photos from the camera, an album picker or a photo
 * viewer, and the results arrive in onActivityResult. The popup's photo grid, photoList and the
 * height of ll_comment are shared state that onActivityResult keeps in step, and the presenter's
 * callbacks close the upload dialog or popup.
 */
package com.pelvelio.coolstart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvelio.coolstar.choosepic.ChoosePicActivity;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.CoolBaseActivity;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.adapter.MyBaseAdapter;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.YcApplyFundraising;
import com.pelvelio.coolstart.compment.CoolDialog;
import com.pelvelio.coolstart.compment.CoolGridView;
import com.pelvelio.coolstart.compment.StatusBar;
import com.pelvelio.coolstart.myspace.ViewChoosePictureActivity;
import com.pelvelio.coolstart.presenter.MyRaiseProjectPresenterImpl;
import com.pelvelio.coolstart.util.DateUtil;
import com.pelvelio.coolstart.util.EditUtil;
import com.pelvelio.coolstart.util.FileUtils;
import com.pelvelio.coolstart.util.JsonUtil;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 我的众筹项目
 */
public class MyRaiseProjectActivity extends CoolBaseActivity implements
		IMyRaiseProjectView {

	/**
	 * Each row's swipe menu is chosen by the adapter's view type, which is the project's audit
	 * status.
	 */
	@ViewById(R.id.slideListView)
	private SwipeMenuListView slideListView;

	@ViewById(R.id.statusBar)
	private StatusBar statusBar;

	@ViewById(R.id.layout_nodata)
	private LinearLayout layout_nodata;

	@ViewById(R.id.tv_nodata)
	private TextView tv_nodata;

	/**
	 * Built in initSlidListView, which only runs once list holds at least one project.
	 */
	private MyAdapter slideAdapter;
	/**
	 * Null until the presenter first calls setMyRaiseProject; each reload replaces it.
	 */
	private List<YcApplyFundraising> list;

	// 添加动态所需
	private PopupWindow pop = null;
	/**
	 * Loads projects, deletes them and uploads updates; it answers through the IMyRaiseProjectView
	 * callbacks below.
	 */
	private MyRaiseProjectPresenterImpl presenterIml;
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int CAMERA = 1;
	private static final int ALBUM = 2;
	private static final int VIEWPIC = 3;
	private static final int EDIT = 4;
	private CoolDialog dialog;
	/**
	 * Set just before the camera is launched so the CAMERA result can read the path the image was
	 * written to.
	 */
	private File photo;
	/**
	 * Photo paths for the update, plus a "default" placeholder that renders as the add-photo tile;
	 * new paths go in at the front, ahead of it.
	 */
	private LinkedList<String> photoList;
	private Button btn_myRaiseProject_publishDynamic;
	private MyBaseAdapter photoAdapter;
	private CoolGridView gridView;
	/**
	 * Set from the row used on any swipe-menu click and sent with the next published update.
	 */
	private String projectID;
	private EditText et_myRaiseProject_content;
	@ViewById(R.id.ll_comment)
	private LinearLayout ll_comment;
	/**
	 * Height given to ll_comment when the popup is first built, kept as the baseline for growing
	 * or shrinking it as photos are added or removed; -1 until then.
	 */
	private int popHeight = -1;
	/**
	 * Shown while an upload runs and hidden by the success or error callback.
	 */
	private CoolDialog uploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myraiseproject);
		// Injection must run before initEvent, which uses the injected statusBar.
		ViewUtils.inject(this);

		initEvent();
		presenterIml = new MyRaiseProjectPresenterImpl(this);
		// The list is built later, when the presenter calls setMyRaiseProject.
		presenterIml.getMyRaiseProject();
	}

	private void initEvent() {
		statusBar.setOnBackEvent(new StatusBar.OnBackEventListener() {
			@Override
			public boolean onBack(View v) {
				finish();
				return true;
			}
		});
	}

	private void publish() {
		// The emoji check comes first. After it, publishing needs text or a photo, and
		// photoList.size() == 1 means only the placeholder is present.
		if (EditUtil.restrictInputEmoji(et_myRaiseProject_content)) {
			Toast.makeText(this, "暂不支持输入表情，抱歉", Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(et_myRaiseProject_content.getText()
				.toString())
				|| photoList.size() != 1) {
			// Disabled so the update cannot be sent twice; showAddDynamicSuccess and
			// showAddDynamicError enable it again.
			btn_myRaiseProject_publishDynamic.setEnabled(false);
			uploadDialog = CoolDialog.show(this, "正在上传，请耐心等候", false, null);
			// photoList is passed as it stands, placeholder entry included.
			presenterIml.submitMyRaiseProjectDynamic(projectID,
					et_myRaiseProject_content.getText().toString(), photoList);
		} else {
			Toast.makeText(this, "至少说点什么吧~", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 初始化List
	 */
	private void initSlidListView() {
		// A new adapter is made on every call, so a reload after RESULT_OK rebinds the list to the
		// freshly parsed data.
		slideAdapter = new MyAdapter();
		slideListView.setAdapter(slideAdapter);
		SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// View type equals audit status: 0 pending (edit, delete), 1 approved (add
				// update), 2 rejected (delete).
				switch (menu.getViewType()) {
				case 0:
					createPendingMenu(menu);
					break;
				case 1:
					createApprovedMenu(menu);
					break;
				case 2:
					createRejectedMenu(menu);
					break;
				}
			}

			// 审核中
			private void createPendingMenu(SwipeMenu menu) {
				// 编辑
				SwipeMenuItem editItem = new SwipeMenuItem(
						MyRaiseProjectActivity.this);
				editItem.setTitle("编辑");
				editItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				editItem.setTitleColor(Color.WHITE);
				editItem.setTitleSize(14);
				// 44 dp converted to pixels for the current screen density.
				editItem.setWidth(EditUtil.dp2px(MyRaiseProjectActivity.this, 44));
				// add to menu
				menu.addMenuItem(editItem);

				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyRaiseProjectActivity.this);
				deleteItem.setTitle("删除");
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(14);
				deleteItem.setWidth(EditUtil.dp2px(MyRaiseProjectActivity.this, 44));
				// add to menu
				menu.addMenuItem(deleteItem);

			}

			// 审核通过
			private void createApprovedMenu(SwipeMenu menu) {
				// 添加动态
				SwipeMenuItem addDynamicItem = new SwipeMenuItem(
						MyRaiseProjectActivity.this);
				addDynamicItem.setTitle("添加动态");
				addDynamicItem.setTitleSize(14);
				addDynamicItem.setTitleColor(Color.WHITE);
				// Wider than the other items at 70 dp.
				addDynamicItem.setWidth(EditUtil.dp2px(MyRaiseProjectActivity.this, 70));
				addDynamicItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
						0xCE)));
				// add to menu
				menu.addMenuItem(addDynamicItem);
			}

			// 审核未通过
			private void createRejectedMenu(SwipeMenu menu) {
				// 删除
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						MyRaiseProjectActivity.this);
				deleteItem.setTitle("删除");
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setTitleSize(14);
				deleteItem.setWidth(EditUtil.dp2px(MyRaiseProjectActivity.this, 44));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		slideListView.setMenuCreator(swipeMenuCreator);
		slideListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// index counts menu items from the left, so index 0 means edit, add update
						// or delete depending on the row type, and index 1 occurs only for pending
						// rows (delete).
						YcApplyFundraising data = list.get(position);
						// Recorded for every menu click, so a later publish goes to the project
						// whose menu was used last.
						projectID = data.getFlimCode();
						// 删除通用
						final int deleteMyRaiseProjectID = data.getId();

						switch (index) {
						case 0:
							if (menu.getViewType() == 0) {
								// 编辑
								YcApplyFundraising raisingData = list
										.get(position);
								Intent intent = new Intent(
										MyRaiseProjectActivity.this,
										MyPublishRaiseActivity.class);
								intent.putExtra("raisingData", raisingData);
								// A request code of its own, so the result only reloads the list
								// and never goes through the CAMERA branch of onActivityResult.
								startActivityForResult(intent, EDIT);
							} else if (menu.getViewType() == 1) {
								// 添加动态
								if (pop != null) {
									pop.showAsDropDown(statusBar);
									ll_comment.setVisibility(View.VISIBLE);
									// 设置背景透明度
									WindowManager.LayoutParams lp = getWindow()
											.getAttributes();
									// Dims the activity window behind the popup; the dismiss
									// listener sets it back to 1.
									lp.alpha = 0.5f;
									getWindow().setAttributes(lp);
								} else {
									addDynamic(statusBar);
								}
							} else {
								// 删除
								presenterIml
										.submitDeleteMyRaiseProject(String
												.valueOf(deleteMyRaiseProjectID));
								// The row is removed right away without waiting for the presenter;
								// the delete callbacks only show a toast.
								list.remove(position);
								slideAdapter.notifyDataSetChanged();
							}

							break;
						case 1:
							// 删除
							presenterIml.submitDeleteMyRaiseProject(String
									.valueOf(deleteMyRaiseProjectID));
							// Same immediate removal as the rejected-row delete above.
							list.remove(position);
							slideAdapter.notifyDataSetChanged();
							break;
						}
					}
				});
		// set Item Click Lisntener
		slideListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						YcApplyFundraising raising = (YcApplyFundraising) parent
								.getItemAtPosition(position);
						// Only projects with audit status 1 open the detail screen; taps on other
						// rows do nothing.
						if (raising.getAuditStatus() == 1) {
							// 审核通过的项目才能点击查看
							Intent intentToDetail = new Intent(
									MyRaiseProjectActivity.this,
									ArtRaiseDetailActivity.class);
							Bundle myRaiseProjectData = new Bundle();
							myRaiseProjectData.putString("projectID",
									String.valueOf(raising.getFlimCode()));
							myRaiseProjectData.putString("creatorID",
									raising.getUserId());
							intentToDetail.putExtras(myRaiseProjectData);
							startActivity(intentToDetail);
						}
					}
				});
	}

	/**
	 * 
	 * show popupWindow when comment
	 */
	private void addDynamic(View view) {
		View contentView = getLayoutInflater().inflate(
				R.layout.activity_myraiseproject_addcomment, null);
		// Measuring with unspecified specs gives contentView a measured height, used below to size
		// ll_comment before the popup has been laid out.
		contentView.measure(0, 0);
		pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the EditText take keyboard input; outside-touchable lets a tap outside
		// dismiss the popup.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// However the popup closes (a tap outside, back, showPop), the panel and the window's
		// alpha are restored.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ll_comment.setVisibility(View.GONE);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 设置背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		// set popwindow animation style
		pop.setAnimationStyle(R.style.AnimationPreview);

		btn_myRaiseProject_publishDynamic = (Button) contentView
				.findViewById(R.id.btn_myRaiseProject_publishDynamic);
		gridView = (CoolGridView) contentView
				.findViewById(R.id.gridView_myRaiseProject);
		et_myRaiseProject_content = (EditText) contentView
				.findViewById(R.id.et_myRaiseProject_content);

		// The list starts with only the placeholder, so the grid shows just the add tile.
		photoList = new LinkedList<String>();
		photoList.addLast("default");
		photoAdapter = new MyBaseAdapter(photoList,
				MyRaiseProjectActivity.this) {
			@Override
			public View createView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.activity_myraiseproject_addprodynamic,
							parent, false);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				String filePath = photoList.get(position);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				// Tiles are square, with a side of calculatePhotoWidth(), so four fit in a row.
				params.width = calculatePhotoWidth();
				params.height = params.width;
				convertView.setLayoutParams(params);

				// Caps the decoded bitmap at the tile size.
				BitmapDisplayConfig config = new BitmapDisplayConfig();
				config.setBitmapMaxSize(new BitmapSize(params.width,
						params.height));

				App.getInstance().getBitmapUtils()
						.display(holder.photo, filePath, config);
				// A real photo opens the viewer; the placeholder opens the source chooser.
				if (!TextUtils.equals("default", filePath)) {
					holder.photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The array has one slot per list entry, but the placeholder is
							// skipped, so its last slot stays null.
							String[] photoPaths = new String[photoList.size()];
							int temp = 0;
							for (String filePath : photoList) {
								if (!TextUtils.equals("default", filePath)) {
									photoPaths[temp++] = filePath;
								}
							}

							Intent intent = new Intent();
							intent.setClass(MyRaiseProjectActivity.this,
									ViewChoosePictureActivity.class);

							Bundle data = new Bundle();
							data.putStringArray("photoPaths", photoPaths);
							// The adapter position matches the photo's index because photos always
							// come before the placeholder.
							data.putInt("index", position);

							intent.putExtras(data);
							startActivityForResult(intent, VIEWPIC);
						}
					});
				} else {
					holder.photo.setImageResource(R.drawable.app_btn);
					holder.photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectPhoto();
						}
					});
				}
				return convertView;
			}
		};

		gridView.setAdapter(photoAdapter);

		btn_myRaiseProject_publishDynamic
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						publish();

					}
				});
		// 点击弹窗内容时关闭弹窗
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// showPop always returns false, so this listener always returns true and takes the
				// touch.
				return !showPop();
			}
		});

		// Anchored below the given view, which is the status bar in both callers.
		pop.showAsDropDown(view);
		ll_comment.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Popup content height plus one tile width leaves room for the first row of photos; for
		// example, 500 px content and a 256 px tile give 756 px.
		layoutPrams.height = contentView.getMeasuredHeight()
				+ calculatePhotoWidth();

		ll_comment.setLayoutParams(layoutPrams);
		popHeight = layoutPrams.height;

	}

	/**
	 * Closes the popup if it is showing and resets the panel and dim. It always returns false.
	 */
	private Boolean showPop() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			ll_comment.setVisibility(View.GONE);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}
		return false;
	}

	/**
	 * @return 适合的图片大小
	 */
	private int calculatePhotoWidth() {
		// Screen width minus two grid margins and three gaps between photos, divided by four. For
		// example, 1080 px with a 16 px margin and an 8 px gap gives (1080 − 32 − 24) / 4 = 256,
		// with integer division dropping any remainder.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthMore = getResources().getDimensionPixelOffset(
				R.dimen.grid_horizontal_margin)
				* 2
				+ getResources().getDimensionPixelOffset(
						R.dimen.trace_image_margin_photos) * 3;
		return (dm.widthPixels - widthMore) / 4;
	}

	/**
	 * Caches the single ImageView of a grid tile so recycled views skip findViewById.
	 */
	private class ViewHolder {
		private ImageView photo;

		public ViewHolder(View view) {
			photo = (ImageView) view.findViewById(R.id.photo);
		}
	}

	/**
	 * Serves the projects in list; each row's view type is its audit status.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SlideViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.activity_myraiseproject_lv_item, null);
				holder = new SlideViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SlideViewHolder) convertView.getTag();
			}

			YcApplyFundraising data = list.get(position);
			holder.tv_myRaiseProj_director.setText(data.getDirector());
			holder.tv_myRaiseProj_movieName.setText(data.getName());
			holder.tv_myRaiseProj_raiseDate.setText(DateUtil.formatDate(data
					.getCreatetime()));

			// The default case sets only the text and leaves the image as it was.
			switch (data.getAuditStatus()) {
			case 0:
				holder.tv_myRaiseProj_raiseState.setText("等待审核");
				holder.iv_myRaiseProj_moviePic
						.setImageResource(R.drawable.state_ing);
				break;
			case 1:
				holder.tv_myRaiseProj_raiseState.setText("审核通过");
				holder.iv_myRaiseProj_moviePic
						.setImageResource(R.drawable.state_success);
				break;
			case 2:
				holder.tv_myRaiseProj_raiseState.setText("审核不通过");
				holder.iv_myRaiseProj_moviePic
						.setImageResource(R.drawable.state_pass);
				break;
			default:
				holder.tv_myRaiseProj_raiseState.setText("未知");
				break;
			}

			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			// One type per audit status 0–2, so recycled rows and swipe menus are only reused
			// between rows with the same status.
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			return list.get(position).getAuditStatus();
		}
	}

	/**
	 * Caches the row's views so recycled rows skip findViewById.
	 */
	class SlideViewHolder {
		private ImageView iv_myRaiseProj_moviePic;
		private TextView tv_myRaiseProj_movieName;
		private TextView tv_myRaiseProj_raiseDate;
		private TextView tv_myRaiseProj_raiseState;
		private TextView tv_myRaiseProj_director;

		public SlideViewHolder(View view) {
			iv_myRaiseProj_moviePic = (ImageView) view
					.findViewById(R.id.iv_myRaiseProj_moviePic);
			tv_myRaiseProj_movieName = (TextView) view
					.findViewById(R.id.tv_myRaiseProj_movieName);
			tv_myRaiseProj_raiseDate = (TextView) view
					.findViewById(R.id.tv_myRaiseProj_raiseDate);
			tv_myRaiseProj_raiseState = (TextView) view
					.findViewById(R.id.tv_myRaiseProj_raiseState);
			tv_myRaiseProj_director = (TextView) view
					.findViewById(R.id.tv_myRaiseProj_director);
		}
	}

	// 选择来源
	public void selectPhoto() {
		// The dialog is created once and reused; each call shows the layout again and rebinds the
		// three buttons.
		if (dialog == null) {
			dialog = new CoolDialog(this, R.style.Custom_Progress);
		}
		dialog.show(R.layout.cool_profile_change_icon);

		View view = dialog.getPanel();
		Button button = (Button) view.findViewById(R.id.change_icon_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.hide();
			}
		});
		Button buttonC = (Button) view.findViewById(R.id.change_icon_camera);
		buttonC.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 新建一个Action为image capture的intent对象
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// Stored in the field before launching so onActivityResult can add this path once
				// the camera returns.
				photo = FileUtils.getOutFile(getApplicationContext());
				Uri u = Uri.fromFile(photo);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT asks the camera app to write the full image to this Uri.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);// 存储图片的指定路径
				startActivityForResult(intent, CAMERA);
			}
		});
		Button buttonL = (Button) view.findViewById(R.id.change_icon_album);
		buttonL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyRaiseProjectActivity.this,
						ChoosePicActivity.class);
				// photoList includes the placeholder, so 2 photos give size 3 and a limit of 9 − 3
				// = 6.
				intent.putExtra("max", 9 - photoList.size());
				startActivityForResult(intent, ALBUM);
			}
		});
	}

	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void showError() {

	}

	/**
	 * Only a toast, because the row has already been removed when the delete was sent.
	 */
	@Override
	public void showDeleteSuccess() {
		Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showDeleteError() {
		Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setMyRaiseProject(String data) {
		// An empty array shows the no-data panel and leaves the list unbuilt.
		list = JsonUtil.parseArray(data, YcApplyFundraising.class);
		if (list.size() > 0) {
			initSlidListView();
		} else {
			layout_nodata.setVisibility(View.VISIBLE);
			tv_nodata.setText("您还没有众筹过");
		}
	}

	@Override
	public void showAddDynamicSuccess() {
		Intent intent = new Intent();
		// Reports RESULT_OK to whatever activity started this one.
		setResult(RESULT_OK, intent);
		uploadDialog.hide();
		Toast.makeText(this, "动态发布成功", Toast.LENGTH_SHORT).show();
		if (pop != null) {
			pop.dismiss();
			// Clearing pop makes the next add-update action build a fresh popup with empty text
			// and photos.
			pop = null;
			ll_comment.setVisibility(View.GONE);
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		}

		btn_myRaiseProject_publishDynamic.setEnabled(true);
	}

	@Override
	public void showAddDynamicError() {
		// The popup stays open with its content, so the upload can be retried.
		Toast.makeText(this, "亲，上传失败了", Toast.LENGTH_SHORT).show();
		uploadDialog.hide();
		btn_myRaiseProject_publishDynamic.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Any successful result, including camera, album and viewer picks, reloads the project
			// list, not only EDIT.
			presenterIml.getMyRaiseProject();
		}
		// The camera may return no Intent, since the image goes to the EXTRA_OUTPUT file, so
		// CAMERA is let through without data.
		if (data != null || requestCode == CAMERA) {
			switch (requestCode) {
			case CAMERA:// 拍照
				try {
					// A cancelled capture adds nothing.
					if (photo != null && resultCode != RESULT_CANCELED) {
						photoList.addFirst(photo.getAbsolutePath());
						// Beyond 8 entries, the last entry is dropped.
						if (photoList.size() > 8)
							photoList.removeLast();
						// Five or more entries need a second row. ll_comment grows by one tile
						// plus 20 px unless it is already that tall; with popHeight 756 and a 256
						// px tile, a 756 px panel becomes 1032 px.
						if (photoList.size() >= 5) {
							if (ll_comment.getMeasuredHeight() < popHeight
									+ calculatePhotoWidth() + 20) {
								LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);

								layoutPrams.height = ll_comment
										.getMeasuredHeight()
										+ calculatePhotoWidth() + 20;
								ll_comment.setLayoutParams(layoutPrams);
							}
						}
						photoAdapter.notifyDataSetChanged();
						if (dialog != null)
							dialog.hide();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case ALBUM:// 查看相册
				// 取得相片路径
				ArrayList<String> filePaths = data
						.getStringArrayListExtra("filePaths");
				// Set when a picked path is already in photoList; duplicates are skipped and
				// reported once.
				boolean repeat = false;
				// The picker returns either a list under "filePaths" or a single path under
				// "filePath".
				if (filePaths != null) {
					for (String filePath : filePaths) {
						if (!isRepeat(filePath)) {
							photoList.addFirst(filePath);
						} else {
							repeat = true;
						}
					}
				} else {
					String filePath = data.getStringExtra("filePath");
					if (filePath != null) {
						if (!isRepeat(filePath)) {
							photoList.addFirst(filePath);
						} else {
							repeat = true;
						}
					}
				}

				if (repeat)
					Toast.makeText(getApplicationContext(),
							"有重复图片" + "", Toast.LENGTH_SHORT).show();

				// A single removeLast, however many paths were added above.
				if (photoList.size() > 8)
					photoList.removeLast();
				if (photoList.size() >= 5) {
					if (ll_comment.getMeasuredHeight() < popHeight
							+ calculatePhotoWidth() + 20) {
						LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						layoutPrams.height = ll_comment.getMeasuredHeight()
								+ calculatePhotoWidth() + 20;
						ll_comment.setLayoutParams(layoutPrams);
					}
				}
				// The dialog is non-null here because the album picker is only launched from it.
				dialog.hide();
				photoAdapter.notifyDataSetChanged();
				break;
			case VIEWPIC:// 查看照片
				// The viewer returns the photos that remain, and the list is rebuilt from them.
				ArrayList<String> photoPaths = data
						.getStringArrayListExtra("photoPaths");
				photoList.clear();
				for (String path : photoPaths) {
					photoList.add(path);
				}
				// Fewer than four photos plus the placeholder fit one row, so a panel taller than
				// popHeight shrinks by one tile plus 20 px.
				if (photoList.size() < 4) {
					if (ll_comment.getMeasuredHeight() > popHeight) {
						LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);

						layoutPrams.height = ll_comment.getMeasuredHeight()
								- calculatePhotoWidth() - 20;
						ll_comment.setLayoutParams(layoutPrams);

					}

				}
				// The placeholder goes back at the end so the add tile still shows.
				photoList.addLast("default");
				photoAdapter.notifyDataSetChanged();

				break;
			}
		}
	}

	/**
	 * Exact string match against every entry, placeholder included, so the same path picked twice
	 * is caught.
	 */
	private boolean isRepeat(String filePath) {
		boolean result = false;
		for (String path : photoList) {
			if (path.equals(filePath)) {
				result = true;
				break;
			}
		}
		return result;
	}
}
