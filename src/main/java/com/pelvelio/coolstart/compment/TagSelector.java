/*
 * Provides a compound view for picking up to a set number of profession tags: a grid of hot tags
 * fetched from the server, and a full-screen search dialog that queries names as the user types
 * and can create new tags. Every path ends in showProfessionList, where each entry's choosed flag
 * is the selection. getSelectTypes reads that list back, and the grid adapter and
 * addAPfrofessionInSelectList count it against maxSelected. setChoosedProfession only stores
 * initial picks, which are merged in when the hot-tag response arrives. Server calls go through
 * the application's Volley queue, whose callbacks run on the main thread and change the shared
 * lists there.
 */
package com.pelvelio.coolstart.compment;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pelvelio.coolstart.App;
import com.pelvelio.coolstart.R;
import com.pelvelio.coolstart.annotation.ViewById;
import com.pelvelio.coolstart.annotation.ViewUtils;
import com.pelvelio.coolstart.common.pojo.Profession;
import com.pelvelio.coolstart.rongyun.io.rong.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TagSelector extends LinearLayout {

	private App context;
	@ViewById(R.id.professions)
	private GridView grid;
	/**
	 * Backs the grid. The hot-tag response replaces it entirely; search picks, created tags and
	 * initial picks are appended to it.
	 */
	private List<Profession> showProfessionList = new ArrayList<Profession>();
	private ProfessionAdepter adepter;
	/**
	 * Upper bound on chosen tags, read from selMaxCount with a default of 3.
	 */
	private int maxSelected;
	private CoolDialog dialog;
	@ViewById(R.id.cangetcount)
	private TextView maxCount;
	@ViewById(R.id.backBt)
	private ImageView backBt;
	private View.OnClickListener listener;
	@ViewById(R.id.keywords)
	private EditText keyWords;

	private ProfessionSimpleAdapter simpleAdapter;
	/**
	 * Latest search result. ProfessionSimpleAdapter reads this field directly, so assigning a new
	 * list and calling notifyDataSetChanged is enough to refresh the search list.
	 */
	private List<Profession> searchPrfessionList;
	private boolean canCreate = true;
	private boolean isBack = true;
	/**
	 * Initial picks held until showInitProfessions merges them into the hot-tag list.
	 */
	private List<Profession> initShowList;

	/**
	 * Does no inflation, injection or attribute reading; only the AttributeSet constructor builds
	 * the view.
	 */
	public TagSelector(Context context) {
		super(context);
	}

	public TagSelector(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// The application object is kept because its getMQueue supplies the Volley queue that
		// every request here uses.
		this.context = (App) context.getApplicationContext();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.TagSelector);
		maxSelected = ta.getInt(R.styleable.TagSelector_selMaxCount, 3);
		// Tag creation is off unless the layout sets selTagCreate, so the declared field default
		// is overridden here.
		canCreate = ta.getBoolean(R.styleable.TagSelector_selTagCreate, false);
		isBack = ta.getBoolean(R.styleable.TagSelector_selShowBack, true);
		ta.recycle();// 回收资源

		// Inflated with attachToRoot false and then added, so the layout's root params are applied
		// against this view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.cool_tagselector_layout, this, false);
		this.addView(view);
		try {
			// Fills the @ViewById fields from the inflated layout; the field accesses below depend
			// on it having run.
			ViewUtils.inject(view, this);
		} catch (Exception e) {
			Log.e("TagSelector", "加载初始化失败", e);
		}
		if (!isBack) {// 是否在加载后隐藏返回键
			this.backBt.setVisibility(View.GONE);
		}
		this.maxCount.setText("(可选" + maxSelected + "个类型)");// 显示可选个数
		this.backListener();// 添加返回键事件
		this.setkeyWordListener();// 搜索栏点击事件
		// The grid shows showProfessionList, empty until the hot tags answer (or for good if that
		// request fails), so a tag picked from search before then is still shown and chosen.
		grid.setAdapter(adepter = new ProfessionAdepter(getContext()));
		this.getHotTagFormServer();// 从服务器加载热点标签
	}

	public void backListener() {
		this.backBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	public void setkeyWordListener() {
		this.keyWords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records whether this click creates the dialog, so the text watcher is attached
				// only once.
				final boolean first = dialog == null;
				if (dialog == null) {
					dialog = new CoolDialog(getContext(),
							R.style.Dialog_Fullscreen);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// The first click builds the panel from the layout. Later clicks reuse the
					// same dialog and panel, and the listeners are set again (the text watcher,
					// which would add one more query per keystroke, is not).
					dialog.show(R.layout.cool_tag_search_layout);
				} else {
					// hide() before dismiss() left the window's view hidden; show() does not undo that
					dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
					dialog.show();
				}
				View panel = dialog.getPanel();
				TextView cancel = (TextView) panel.findViewById(R.id.backbt);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							// Closes the dialog but keeps it in the field, so the next click on
							// the keyword box reuses it.
							dialog.hide();
							dialog.dismiss();
						}
					}
				});
				// Looked up again on every click, but the same panel is returned each time, so
				// these are the same views as on the first click.
				final ClearEditText keyWord = (ClearEditText) panel
						.findViewById(R.id.profession_keywords);
				final ListView professionList = (ListView) panel
						.findViewById(R.id.professionlist);
				final LinearLayout addTagLayout = (LinearLayout) panel
						.findViewById(R.id.add_tag);
				Button addTagBt = (Button) panel.findViewById(R.id.add_tag_bt);
				// When creation is off, the add panel stays hidden and an empty search result only
				// refreshes the list.
				if (canCreate) {// 控制是否可以创建标签 如是则显示创建按钮
					addTagBt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View view) {// 添加新栏目
							// Disabled until validation fails or the server answers, so repeated
							// taps do not send duplicate create requests.
							view.setEnabled(false);
							// Accepts only one or more ASCII letters or characters from the common
							// CJK ideograph range, with no digits, spaces or punctuation.
							String pattern = "^([A-Za-z]|[\u4e00-\u9fa5])+$";
							if (!Pattern.matches(pattern, keyWord.getText()
									.toString())) {
								Toast toast = Toast.makeText(TagSelector.this.context,
										"您添加的标签含有特殊字符，标签只能由中文或英文字符构成",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.setDuration(3000);
								toast.show();
								view.setEnabled(true);
								return;
							}
							if ("".equals(keyWord.getText()
									.toString())) {
								Toast toast = Toast.makeText(TagSelector.this.context,
										"职业不能为空", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								view.setEnabled(true);
								return;
							}
							// The button is re-enabled in addTagToServer's callbacks, not here.
							addTagToServer(keyWord.getText()
									.toString(), view);
						}
					});
				} else {
					addTagLayout.setVisibility(View.GONE);
				}
				professionList
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int postion, long id) {
								Profession chooseP = (Profession) professionList
										.getItemAtPosition(postion);
								// The picked item comes from searchPrfessionList and goes into the
								// grid list, where it can be selected.
								addAPfrofessionInSelectList(chooseP);
								if (dialog != null) {
									dialog.hide();
									dialog.dismiss();
								}
							}
						});
				if (first) keyWord.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Blank or whitespace-only text sends no query, so the previous results
						// stay on screen.
						if (keyWord.getText().toString().trim().length() == 0) {
							return;
						}
						String url = "http://www.tags.example/userweb/profession/queryProfessionLikeName";
						context.getMQueue().add(
								new StringRequest(Method.POST, url,
										new Listener<String>() {

											@Override
											public void onResponse(
													String response) {
												Log.e("json", response);
												if (response != null) {
													Type listType = new TypeToken<List<Profession>>() {
													}.getType();
													// Each response replaces the shared search list;
													// responses that arrive out of order leave whichever
													// came last.
													searchPrfessionList = (List<Profession>) GsonUtil
															.fromJson(response,
																	listType);
													// An empty result with creation on swaps the list
													// for the add-tag panel. With creation off, the list
													// is refreshed to show nothing.
													if (searchPrfessionList
															.size() == 0) {
														if (canCreate) {
															addTagLayout
																	.setVisibility(View.VISIBLE);
															professionList
																	.setVisibility(View.GONE);
														} else {
															if (simpleAdapter == null) {
																simpleAdapter = new ProfessionSimpleAdapter(
																		context);
																professionList
																		.setAdapter(simpleAdapter);
															} else {
																simpleAdapter
																		.notifyDataSetChanged();
															}
														}
													} else {
														addTagLayout
																.setVisibility(View.GONE);
														professionList
																.setVisibility(View.VISIBLE);
														try {
															if (simpleAdapter == null) {
																simpleAdapter = new ProfessionSimpleAdapter(
																		context);
																professionList
																		.setAdapter(simpleAdapter);
															} else {
																simpleAdapter
																		.notifyDataSetChanged();
															}
														} catch (Throwable e) {
															Log.e("error",
																	e.getMessage());
														}
													}

												}
											}
										}, new Response.ErrorListener() {

											@Override
											public void onErrorResponse(
													VolleyError error) {
												VolleyLog.e("Error: ",
														error.getMessage());
												Toast.makeText(context,
														R.string.network_exception,
														Toast.LENGTH_SHORT)
														.show();
											}
										}) {

									@Override
									protected Map<String, String> getParams()
											throws AuthFailureError {
										Map<String, String> params = new HashMap<String, String>();
										// The untrimmed text is sent, even though the emptiness
										// check above trims it.
										params.put("name", keyWord.getText()
												.toString());
										// Requests at most 20 matches per query.
										params.put("pageSize", "20");
										return params;
									}
								});
					}
				});
			}
		});
	}

	// 添加进显示栏目并且选中
	private void addAPfrofessionInSelectList(Profession chooseP) {
		// Finds the picked tag in the grid list by id, so a tag already shown is reused rather
		// than added twice.
		int inShowListIndex = -1;
		for (int i = 0; i < showProfessionList.size(); i++) {
			Profession profession = showProfessionList.get(i);
			if (profession.getId().equals(chooseP.getId())) {
				inShowListIndex = i;
				break;
			}
		}
		// Example with maxSelected 3. With 2 chosen, a new tag is marked chosen and appended. With
		// 3 chosen, it is appended unchosen and the toast shows. The toast check runs after
		// marking, so it also shows when a pick fills the last slot.
		if (getSelectTypes().size() < maxSelected && inShowListIndex == -1) {
			chooseP.setChoosed(true);
		}
		if (getSelectTypes().size() < maxSelected && inShowListIndex != -1) {
			showProfessionList.get(inShowListIndex).setChoosed(true);
		}
		if (getSelectTypes().size() >= maxSelected) {
			Toast.makeText(context, "最多只能选择" + maxSelected + "个类型",
					Toast.LENGTH_SHORT).show();
		}
		if (inShowListIndex == -1) {// 进行若之不存在显示内加入显示内
			showProfessionList.add(chooseP);
		}
		// Redraws the grid so the new entry and the changed switch states appear.
		adepter.notifyDataSetChanged();
	}

	private void addTagToServer(final String professionName, final View view) {
		String url = "http://www.tags.example/userweb/profession/addProfession";
		StringRequest request = new StringRequest(Method.POST, url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							Type itemType = new TypeToken<Profession>() {
							}.getType();
							// Parses the response as one Profession; its id is then matched
							// against the grid list as for a search pick.
							Profession profession = (Profession) GsonUtil.fromJson(response,
									itemType);
							addAPfrofessionInSelectList(profession);// 添加进typelist
							// Hides the dialog without dismissing it, unlike the other close
							// paths.
							dialog.hide();
							// Reached only when the response is non-null; the error path
							// re-enables the button itself.
							view.setEnabled(true);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						view.setEnabled(true);
						VolleyLog.e("Error: ", error.getMessage());
						Toast.makeText(context, R.string.network_exception,
								Toast.LENGTH_SHORT).show();
						view.setEnabled(true);
					}
				}) {

			@Override
			protected java.util.Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("name", professionName);
				return params;
			};

		};
		context.getMQueue().add(request);

	}

	/**
	 * Sends a GET with no parameters; the response decides what the grid shows first.
	 */
	private void getHotTagFormServer() {
		String url = "http://www.tags.example/userweb/profession/queryHotProfession";
		context.getMQueue().add(
				new StringRequest(Method.GET, url, new Listener<String>() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							Type listType = new TypeToken<List<Profession>>() {
							}.getType();
							try {
								// Replaces the grid list, so entries added before this response
								// are no longer in it.
								showProfessionList = (List<Profession>) GsonUtil.fromJson(
										response, listType);
								// The initial picks must be merged before the adapter is set, so
								// the first draw already shows them as chosen.
								showInitProfessions();
								// The constructor always creates the adapter first, so this reuses
								// it and only resets the grid's adapter.
								if (adepter == null) {// 减少adepter 创建次数
									adepter = new ProfessionAdepter(
											getContext());
								}
								grid.setAdapter(adepter);
							} catch (Throwable e) {
								Log.e("error", e.getMessage());
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.e("Error: ", error.getMessage());
						Toast.makeText(context, R.string.network_exception,
								Toast.LENGTH_SHORT).show();
					}
				}));

	}

	/*
	 * 添加标签的adapter
	 */
	class ProfessionAdepter extends BaseAdapter {
		private Context context;

		public ProfessionAdepter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the outer field on each call, so the list replaced by the hot-tag response is
			// picked up without a new adapter.
			return showProfessionList.size();
		}

		@Override
		public Object getItem(int position) {
			return showProfessionList.get(position);
		}

		@Override
		public long getItemId(int index) {
			// The position doubles as the id, so ids are not stable across list changes.
			return index;
		}

		@Override
		public View getView(int postion, View professionView, ViewGroup parent) {
			// Recycled cells are reused, so every property and listener below is reset for the
			// current item.
			if (professionView == null) {
				professionView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.cool_discover_profession_item,
								parent, false);
			}
			final Profession profession = showProfessionList.get(postion);
			final CoolSwitch coolSwitch = (CoolSwitch) professionView.findViewById(R.id.discover_search_profession);
			coolSwitch.setText(profession.getName());
			// Both the switch state and the text color are taken from the model flag, so a
			// recycled cell does not keep its old look.
			coolSwitch.setSelectedStatus(profession.isChoosed());
			if (profession.isChoosed()) {
				coolSwitch.setTextColor(getResources().getColor(
						R.color.cool_white));
			} else {
				coolSwitch.setTextColor(getResources().getColor(
						R.color.cool_bar_background));
			}
			// The listener captures this item's profession and switch, and rebinding replaces it
			// for each position.
			coolSwitch.setOnChangeSelected(new CoolSwitch.OnChangeSelectedListener() {

				@Override
				public boolean change(View v) {
					// An unselected switch is being turned on, so the limit is checked first.
					// Returning false refuses the change and leaves the flag untouched.
					if (!coolSwitch.isSelected()) {// 未选
						// Example with maxSelected 3: 3 chosen blocks a fourth, while 2 chosen
						// lets it through, making 3.
						if (getSelectTypes().size() >= maxSelected) {
							Toast.makeText(context, "最多只能选择" + maxSelected + "个类型",
									Toast.LENGTH_SHORT).show();
							return false;
						}

						profession.setChoosed(true);
						coolSwitch.setTextColor(getResources().getColor(
								R.color.cool_white));
					} else {
						// Deselecting is never limited; it only clears the flag and restores the
						// unselected color.
						profession.setChoosed(false);
						coolSwitch.setTextColor(getResources().getColor(
								R.color.cool_bar_background));
					}
					return true;
				}
			});
			return professionView;
		}
	}

	/*
	 * 获取所选标签列表
	 */
	public List<Profession> getSelectTypes() {
		// Builds a fresh list on each call by scanning the grid list, so it reflects the current
		// flags at that moment.
		List<Profession> list = new ArrayList<Profession>();
		for (Profession p : showProfessionList) {
			if (p.isChoosed()) {
				list.add(p);
			}
		}
		return list;
	}

	/*
	 * 设置返回键点击事件
	 */
	public void setOnBackLinsenter(OnClickListener listener) {
		this.listener = listener;
	}

	/*
	 * 设置初始选中的职业
	 */
	public void setChoosedProfession(List<Profession> professions) {
		// Only stores the list. It affects the grid only if set before the hot-tag response, since
		// the merge happens there.
		initShowList = professions;
	}

	/*
	 * 封装设置的初始选中项
	 */
	private void showInitProfessions() {// 把不在显示问题的职业栏区加进去并且添加选定状态
		// Example: initial picks {A, X} against hot tags {A, B}. A is found and marked chosen in
		// place; X is not found, so it is marked chosen and appended, giving {A, B, X}.
		if (initShowList != null) {
			try {
				List<Profession> noShowList = new ArrayList<Profession>();
				for (Profession initPrefessionC : initShowList) {
					boolean shown = false;
					// No break on a match, so every shown entry with the same id is marked.
					for (Profession showProfessionC : showProfessionList) {
						if (initPrefessionC.getId().equals(
								showProfessionC.getId())) {
							showProfessionC.setChoosed(true);
							shown = true;
						}
					}
					if (!shown) {
						initPrefessionC.setChoosed(true);
						noShowList.add(initPrefessionC);
					}
				}
				// Unmatched picks go after all the hot tags, in their original order.
				showProfessionList.addAll(noShowList);
			} catch (Exception e) {
				Log.e("TagSelector", "添加标签出错", e);
			}
		}
	}

	class ProfessionSimpleAdapter extends BaseAdapter {
		private Context context;

		public ProfessionSimpleAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Reads the shared search field on each call; the dialog's callback sets this adapter
			// only after it has assigned that field.
			return searchPrfessionList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchPrfessionList.get(position);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int postion, View item, ViewGroup parent) {
			if (item == null) {
				item = LayoutInflater.from(context).inflate(
						R.layout.cool_tag_search_item, parent, false);
			}
			final TextView professionname = (TextView) item
					.findViewById(R.id.professionname);
			// Shows only the name; item clicks are handled by the dialog's list listener, not by
			// this adapter.
			professionname
					.setText(searchPrfessionList.get(postion).getName());
			return item;
		}
	}

}
