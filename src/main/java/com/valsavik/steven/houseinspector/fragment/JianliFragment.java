/*
 * Shows the signed-in inspector's supervision orders (service type 3) from the local database and
 * syncs them with the server in two phases. CheckUpdate sends a summary of the local orders and
 * stores the per-order flags it gets back in listcu, and the list adapter reads listcu to decide
 * each row's action label. GetDBDate posts pending local changes and receives the full data set,
 * which MyThread parses on a worker thread into the BanDao, QuestionDao, PeizhiDao and ProblemDao
 * tables. MyThread then posts to the handle Handler, which on the UI thread deletes uploaded local
 * rows and reloads the list. The fields dbs, fraorder_id, listJob, listcu and currIndex carry
 * state between these steps, and GetDBDate needs the dialog that initEvent creates.
 */
package com.valsavik.steven.houseinspector.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.service.OrderDetialAct;
import com.valsavik.steven.houseinspector.activity.yanfang.RoomQuestionlistAct;
import com.valsavik.steven.houseinspector.adapter.MyAdapter;
import com.valsavik.steven.houseinspector.adapter.ViewHolder;
import com.valsavik.steven.houseinspector.base.BaseFragment;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.BanLite;
import com.valsavik.steven.houseinspector.bean.Peizhi;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.bean.ProblemLite;
import com.valsavik.steven.houseinspector.bean.Question;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.db.MyTaskDao;
import com.valsavik.steven.houseinspector.db.PeizhiDao;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.db.QuestionDao;
import com.valsavik.steven.houseinspector.entities.EntityJob;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.ApiUtil;
import com.valsavik.steven.houseinspector.utils.CommonUtil;
import com.valsavik.steven.houseinspector.utils.DialogUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.ToastUtil;
import com.valsavik.steven.houseinspector.utils.UtilMethord;
import com.valsavik.steven.houseinspector.utils.UtilStatic;
import com.valsavik.steven.houseinspector.widget.MyPullLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JianliFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout mReloadLinearLayout;
	private LinearLayout mLoadingLinearLayout;
	private TextView mReloadTextView;

	private ListView mSuperiorListView;
	private List<Ban> mSuperiorList = new ArrayList<>();
	private MyAdapter<Ban> mSuperiorAdapter;

	private MyPullLayout mMyPullLayout;

	/**
	 * Reset to 0 by the reload button together with mPage; neither value is read anywhere else in
	 * this class.
	 */
	private int mSuperiorDataState = 0;

	private int mPage = 1;
	private TextView mTopBarTitleTv;

	private TextView tv_all;
	private TextView tv_com, tv_dai;
	private String TAG = "SuperiorFragment";
	private ProgressDialog dialog;// 滚动进度
	/**
	 * Raw response body from GetDBDate, handed to MyThread through this field rather than as an
	 * argument; MyThread overwrites it with "success" once parsing finishes.
	 */
	private String dbs = "";
	private String status = "初始化";
	/**
	 * The adapter is built on this same list object, so localgetjoblist clears and refills it in
	 * place instead of replacing it, and row positions in the item-click handler index straight
	 * into it.
	 */
	private List<Ban> listJob = new ArrayList<>();
	/**
	 * Server flags from CheckUpdate, one Ban per order holding only id and update_flag; convert
	 * matches rows against it by id.
	 */
	private List<Ban> listcu = new ArrayList<>();
	private List<EntityJob> listjoblocal = new ArrayList<>();
	private int bmpW;// 横线图片宽度
	private ImageView ivCursor;// 动画图片
	private int offset = 0;// 动画图片偏移量
	private int currIndex = 0;// 当前页编号
	/**
	 * Compared in onResume to spot a change of signed-in user; 0 stands for nobody signed in.
	 */
	private int olduserid = 0, nowuserid = 0;
	// 上传的订单：0 为全部订单，-1 为只下载、什么也没上传
	private int fraorder_id = 0;

	@Override
	protected int getInflateViewId() {
		return R.layout.fragment_jianli;
	}

	@Override
	public void initView() {
		mTopBarTitleTv = byId(R.id.tv_layout_main_top_bar_title);
		mTopBarTitleTv.setText("监理");
		mSuperiorListView = byId(R.id.listview_fragment_superior);
		mLoadingLinearLayout = byId(R.id.ll_layout_loading);
		mReloadLinearLayout = byId(R.id.ll_layout_reload);
		mReloadTextView = byId(R.id.tv_layout_reload);
		tv_com = byId(R.id.tv_com);
		tv_dai = byId(R.id.tv_dai);
		ivCursor = byId(R.id.iv_activity_want_buy_specification_list_cursor);
		tv_all = byId(R.id.tv_all);
	}

	@Override
	public void initData() {

		// Shows the loading panel until localgetjoblist hides it; InitImageView must run here,
		// before the tabs animate, because the cursor offsets come from it.
		mLoadingLinearLayout.setVisibility(View.VISIBLE);
		mReloadLinearLayout.setVisibility(View.GONE);
		InitImageView();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 第一次显示时早于attach，等initEvent再做
		if (isVisibleToUser && getActivity() != null) {
			// Stored each time the tab becomes visible, while an activity is attached.
			SPUtil.put("type", 2);
			if (MyVariable.sUserBean != null) {
				resumeani();
				// A stored needget flag makes the check run with empty order data and is then
				// cleared, so it applies to one check only; otherwise every local order is
				// summarised by bantojson(0).
				if ((Boolean) SPUtil.get("needget", false)) {

					CheckUpdate("");
					SPUtil.put("needget", false);
				} else {
					CheckUpdate(bantojson(0));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("tagonresume", "jianlionresume");
		if (MyVariable.sUserBean != null) {
			tv_all.setVisibility(View.VISIBLE);
			// Parsed from the id's string form; a change of user, including the first resume after
			// sign-in when olduserid is still 0, reloads the pending tab from the local database.
			nowuserid = Integer.valueOf(MyVariable.sUserBean.getId() + "");
		} else {

			tv_all.setVisibility(View.INVISIBLE);
			nowuserid = 0;
		}

		if (olduserid != nowuserid)
			localgetjoblist(0);
		olduserid = nowuserid;
	}

	@Override
	public void initEvent() {
		tv_all.setOnClickListener(this);
		tv_com.setOnClickListener(this);
		tv_dai.setOnClickListener(this);
		// Retry after a failed request: empty payloads with fraorder_id -1 make it a download-only
		// sync.
		mReloadTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPage = 1;
				mSuperiorDataState = 0;
				if (dialog != null)
					dialog.show();
				fraorder_id = -1;
				GetDBDate("", "", "", 0);
			}
		});

		// Created here, not in initView, so GetDBDate, update and the popup must run only after
		// initEvent.
		dialog = new ProgressDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("正在同步监理数据，请稍后...");
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setCancelable(false);

		mSuperiorListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, final int position, long id) {
						// Saves the chosen order's type, id and node in shared preferences before
						// opening the question list, which also receives the id as an intent
						// extra.
						SPUtil.put("part_type", 3);
						SPUtil.put("order_id", listJob.get(position).getId());
						SPUtil.put("part_node", listJob.get(position)
								.getService_node());
						startActivity(new Intent(getActivity(),
								RoomQuestionlistAct.class).putExtra(
								"id", listJob.get(position).getId()));
					}
				});
		// Replays the visibility callback that was skipped while no activity was attached.
		if (getUserVisibleHint())
			setUserVisibleHint(true);
	}

	/**
	 * The status parameter hides the field of the same name; it is matched against each order's
	 * status2, 0 for the pending tab and 1 for the completed tab.
	 */
	private void localgetjoblist(int status) {
		listjoblocal.clear();
		BanDao bd = new BanDao(getActivity());
		// Only orders of service type 3 are loaded; the loop below keeps those with the wanted
		// status2 that belong to the current inspector, so with no user signed in the list ends up
		// empty.
		List<Ban> lb = bd.SearchBy("service_type", 3);
		QuestionDao questionDao = new QuestionDao(getActivity());
		ProblemDao problemDao = new ProblemDao(getActivity());
		PeizhiDao peizhiDao = new PeizhiDao(getActivity());
		BanDao banDao = new BanDao(getActivity());
		MyTaskDao mtd = new MyTaskDao(getActivity());
		// Logs the row counts of the local tables; the order table's count appears twice.
		Log.e("tagsize", questionDao.listAll().size() + ","
				+ banDao.listAll().size() + "," + problemDao.listAll().size()
				+ "," + peizhiDao.listAll().size() + ","
				+ banDao.listAll().size());
		listJob.clear();
		for (int j = 0; j < lb.size(); j++) {
			if (lb.get(j).getStatus2() == status) {
				if (MyVariable.sUserBean != null
						&& lb.get(j).getInspector_id() == MyVariable.sUserBean
								.getId())
					listJob.add(lb.get(j));
			}
		}

		mLoadingLinearLayout.setVisibility(View.GONE);
		showListView();

	}

	/**
	 * Posts the three JSON payloads and, on success, starts MyThread to parse the reply; type does
	 * not affect the request.
	 */
	public void GetDBDate(final String order_data, final String problem_data,
			final String peizhi_data, final int type) {
		// tv_all loses focus while a sync runs and regains it when the Handler reports success or
		// failure, or when this request fails.
		dialog.show();
		tv_all.setFocusable(false);
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://api.example/index.php?g=App&m=Servicev1&a=GetDBDate3", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// Parsing happens off the UI thread because it writes every returned row
						// to the database and queues image downloads.
						dbs = response;
						status = "计算中";
						new Thread(new MyThread()).start();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request shows the reload panel so the user can start a
						// download-only retry.
						dialog.dismiss();
						tv_all.setFocusable(true);
						DialogUtil.hideProgressDialog();
						mLoadingLinearLayout.setVisibility(View.GONE);
						mReloadLinearLayout.setVisibility(View.VISIBLE);
						if (!CommonUtil.isNet()) {
							ToastUtil.showShort("网络未连接");
						} else {
							ToastUtil.showShort("请求出错");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				if (MyVariable.sUserBean != null)
					map.put("user_id", MyVariable.sUserBean.getId() + "");
				map.put("service_type", "3");
				map.put("order_data", order_data);
				map.put("problem_data", problem_data);
				map.put("peizhi_data", peizhi_data);
				Log.e(TAG, map.toString());
				// The user id, service type and payloads are passed through ApiUtil.encryptParams
				// before sending.
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);

	}

	/**
	 * Sends the local order summary, where an empty string means nothing is sent, and reacts to
	 * the reply code.
	 */
	public void CheckUpdate(final String order_data) {
		// 检测更新
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://api.example/index.php?g=App&m=Servicev1&a=CheckUpdate", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject;
						Log.e("tag", response);
						try {
							jsonObject = new JSONObject(response);

							boolean ifupdate = false;
							int code = jsonObject.getInt("code");
							// Codes 1 and 2 open the confirmation popup, which maps them to a full
							// download or an upload of everything; code 0 carries per-order flags.
							ifupdate = ifupdate | (code == 1) | (code == 2);
							if (ifupdate)
								showPopSelect(code);
							if (code == 0) {
								JSONArray jsonArraydata = jsonObject
										.getJSONArray("data");
								// The flags replace the previous set; notifyData makes rows
								// re-render so their labels follow the new flags.
								listcu.clear();
								for (int i = 0; i < jsonArraydata.length(); i++) {
									JSONObject jsonObject1 = jsonArraydata
											.getJSONObject(i);
									Ban ban = new Ban();
									ban.setId(jsonObject1.getInt("id"));
									ban.setUpdate_flag(jsonObject1
											.getInt("update_flag"));
									listcu.add(ban);
								}
								if (mSuperiorAdapter != null)
									mSuperiorAdapter.notifyData(listJob);

							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						DialogUtil.hideProgressDialog();
						if (!CommonUtil.isNet()) {
							ToastUtil.showShort("网络未连接");
						} else {
							ToastUtil.showShort("请求出错");
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				if (MyVariable.sUserBean != null)
					map.put("user_id", MyVariable.sUserBean.getId() + "");
				map.put("service_type", "3");
				map.put("order_data", order_data);
				Log.e("tagcujl", map.toString());
				return ApiUtil.encryptParams(map);
			}
		};
		MyVariable.sRequestQueue.add(request);

	}

	public void showListView() {
		if (mSuperiorAdapter == null) {
			// Built once over listJob; later calls only refresh it.
			mSuperiorAdapter = new MyAdapter<Ban>(mActivity, listJob,
					R.layout.adapter_jianli) {

				@Override
				public void convert(int position, ViewHolder holder,
						final Ban item) {
					// Rows with an empty building name show the service title; otherwise the title
					// joins building name, building ban and room number.
					if (item.getBuilding_name().equals(""))
						holder.setText(R.id.tv_title, item.getService_title());
					else
						holder.setText(R.id.tv_title, item.getBuilding_name()
								+ item.getBuilding_ban() + "栋"
								+ item.getBuilding_number() + "室");

					holder.setText(R.id.tv_service_title, "预约时间："
							+ item.getYuyuetime());
					holder.setText(R.id.tv_service_node,
							item.getService_node());
					TextView tv_update = holder
							.getChildView(R.id.tv_update);
					// The action label uploads or refreshes just this row's order through update
					// with its id.
					tv_update.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							update(item.getId());
						}
					});
					TextView tv_cancel = holder
							.getChildView(R.id.tv_cancel);
					// This button opens the order detail screen, keyed by the order's unid.
					tv_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(getActivity(),
									OrderDetialAct.class);
							intent.putExtra("service_unid",
									item.getUnid() + "");
							startActivity(intent);
						}
					});

					PeizhiDao peizhiDao = new PeizhiDao(getActivity());
					ProblemDao problemDao = new ProblemDao(getActivity());
					// A row whose id is not in listcu keeps whatever label text and visibility it
					// already has.
					if (listcu.size() != 0)
						for (int j = 0; j < listcu.size(); j++) {
							Ban ban = listcu.get(j);
							if (ban.getId() == item.getId()) {
								switch (ban.getUpdate_flag()) {
								// Server flag 0: the label is hidden unless this order has local
								// config rows with update_flag 1 or problems with update_flag 1, 2
								// or 3, in which case it shows 上传.
								case 0:
									tv_update.setText("");
									tv_update.setVisibility(View.GONE);

									List<Peizhi> listppz;

									listppz = peizhiDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"1");

									if (listppz.size() != 0) {
										Log.e("tag", "本地存在新的可上传的peizhi");

										tv_update.setText("上传");
										tv_update.setVisibility(View.VISIBLE);
									}

									List<Problem> listpp = null;
									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"1");
									if (listpp.size() != 0) {
										tv_update.setText("上传");
										tv_update.setVisibility(View.VISIBLE);
									}
									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"2");
									if (listpp.size() != 0) {
										tv_update.setText("上传");
										tv_update.setVisibility(View.VISIBLE);
									}

									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"3");
									if (listpp.size() != 0) {
										tv_update.setText("上传");
										tv_update.setVisibility(View.VISIBLE);
									}
									break;
								// Server flag 1: the label shows 下载, switched to 更新 when any of
								// the same local changes exist.
								case 1:
									tv_update.setText("下载");
									tv_update.setVisibility(View.VISIBLE);

									listppz = peizhiDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"1");

									if (listppz.size() != 0) {
										Log.e("tag", "本地存在新的可上传的peizhi");
										tv_update.setText("更新");
										tv_update.setVisibility(View.VISIBLE);
									}

									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"1");
									if (listpp.size() != 0) {
										tv_update.setText("更新");
										tv_update.setVisibility(View.VISIBLE);
									}
									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"2");
									if (listpp.size() != 0) {
										tv_update.setText("更新");
										tv_update.setVisibility(View.VISIBLE);
									}

									listpp = problemDao.SearchBytwo("order_id",
											ban.getId() + "", "update_flag",
											"3");
									if (listpp.size() != 0) {
										tv_update.setText("更新");
										tv_update.setVisibility(View.VISIBLE);
									}

									break;

								// Flags 2 and 3 set the label without looking at local rows.
								case 2:
									tv_update.setText("上传");
									tv_update.setVisibility(View.VISIBLE);
									break;
								case 3:
									tv_update.setText("更新");
									tv_update.setVisibility(View.VISIBLE);
									break;
								}
							}
						}

				}
			};
			mSuperiorListView.setAdapter(mSuperiorAdapter);
		} else {
			mSuperiorAdapter.notifyData(listJob);
		}
	}

	/**
	 * Builds the order part of an upload: order_id 0 takes every local order, any other value only
	 * that order.
	 */
	private String bantojson(int order_id) {

		BanDao banDao = new BanDao(getActivity());
		Ban ban;
		List<Ban> banList;
		if (order_id == 0)
			banList = banDao.listAll();
		else
			banList = banDao.SearchBy("id", order_id);
		if (banList.size() != 0)
			ban = banList.get(0);
		List<BanLite> banLiteList = new ArrayList<BanLite>();
		for (int i = 0; i < banList.size(); i++) {
			BanLite banLite = new BanLite();
			ban = banList.get(i);
			banLite.setId(ban.getId());
			banLite.setUpdate_time(ban.getUpdate_time());
			// Building details are sent only for orders flagged 2 locally; other orders send just
			// id and update time.
			if (ban.getUpdate_flag() == 2) {
				banLite.setBuilding_area(ban.getBuilding_area());
				banLite.setBuilding_ban(ban.getBuilding_ban());
				banLite.setBuilding_down(ban.getBuilding_down() + "");
				banLite.setBuilding_up(ban.getBuilding_up() + "");
				banLite.setBuilding_fabric(ban.getBuilding_fabric());
				banLite.setBuilding_height(ban.getBuilding_height());
				banLite.setBuilding_hetong(ban.getBuilding_hetong());
				banLite.setBuilding_insidearea(ban.getBuilding_insidearea());
				banLite.setBuilding_name(ban.getBuilding_name());
				banLite.setBuilding_number(ban.getBuilding_number());
				banLite.setBuilding_address(ban.getBuilding_address());

			}
			// Only undeleted service-type-3 orders of the current inspector are kept; ids are
			// compared as strings.
			if (ban.getIsdelete() == 0
					&& ((ban.getInspector_id() + "")
							.equals(MyVariable.sUserBean.getId() + ""))
					&& ban.getService_type() == 3) {

				banLiteList.add(banLite);
			}

		}
		Gson gson;
		GsonBuilder gb = new GsonBuilder();
		gson = gb.setPrettyPrinting().create();
		String json = gson.toJson(banLiteList);
		// An empty result becomes "" rather than Gson's "[]", which CheckUpdate and GetDBDate send
		// as empty order data.
		if (banLiteList.size() == 0)
			json = "";
		return json;
	}

	/**
	 * Builds the problem part of an upload from every local problem flagged 1, 2 or 3; unlike
	 * bantojson it returns "[]" when nothing matches.
	 */
	private String problemtojson(int order_id) {

		ProblemDao problemDao = new ProblemDao(getActivity());
		List<Problem> problemList = problemDao.SearchBy("update_flag", "1");
		problemList.addAll(problemDao.SearchBy("update_flag", "2"));
		problemList.addAll(problemDao.SearchBy("update_flag", "3"));
		Log.e("tagplsize", "" + problemList.size());
		List<ProblemLite> problemLiteList = new ArrayList<ProblemLite>();

		for (int i = 0; i < problemList.size(); i++) {
			ProblemLite pLite = new ProblemLite();

			Problem pb = problemList.get(i);
			pLite.setId(pb.getId());
			pLite.setUpdate_flag(pb.getUpdate_flag());
			pLite.setOrder_id(pb.getOrder_id());
			pLite.setCoefficient(pb.getCoefficient());
			pLite.setDescribe(pb.getDescribe());
			pLite.setPart_name(pb.getPart_name());
			pLite.setPosition(pb.getPosition());
			pLite.setType(pb.getType());
			// Image paths that contain the drawable/camre marker are skipped, so those slots stay
			// unset; the others are Base64-encoded through UtilMethord with a different argument
			// for each slot.
			if ((pb.getImagepath1() != null))
				if (!pb.getImagepath1().contains("drawable/camre"))
					pLite.setImage1(UtilMethord.path2Base64intper(
							pb.getImagepath1(), 40));
			if ((pb.getImagepath2() != null))
				if (!pb.getImagepath2().contains("drawable/camre"))
					pLite.setImage2(UtilMethord.path2Base64intper(
							pb.getImagepath2(), 35));
			if ((pb.getImagepath3() != null))
				if (!pb.getImagepath3().contains("drawable/camre"))
					pLite.setImage3(UtilMethord.path2Base64intper(
							pb.getImagepath3(), 30));
			// Images are encoded before this filter, so problems of other orders are encoded and
			// then dropped; order_id 0 keeps every problem.
			if (pLite.getOrder_id() == order_id)
				problemLiteList.add(pLite);
			else if (order_id == 0)
				problemLiteList.add(pLite);
		}
		Gson gson;
		GsonBuilder gb = new GsonBuilder();
		gson = gb.setPrettyPrinting().create();
		String json = gson.toJson(problemLiteList);
		Log.e("tagjson", json);
		return json;
	}

	/**
	 * Stores order_id in fraorder_id first so that cleanlocal, after a successful sync, deletes
	 * only that order's uploaded rows, or every order's when it is 0.
	 */
	private void update(int order_id) {
		// 制作json
		fraorder_id = order_id;
		String json1 = "";
		String json2 = "";
		String json3 = "";

		json1 = bantojson(order_id);
		json2 = problemtojson(order_id);
		// The config payload is built by SuperiorFragment's static helper with the same order id.
		json3 = SuperiorFragment.peizhitojson(getActivity(), order_id);

		Log.e("tag", json1 + "\n" + json2);
		if (dialog != null)
			dialog.show();

		// Both branches send the same payloads; they differ only in the unused type argument.
		if (order_id != 0)
			GetDBDate(json1, json2, json3, 1);
		else
			GetDBDate(json1, json2, json3, 0);

	}

	/**
	 * Puts the tab cursor back under the completed tab when that tab was selected; the pending tab
	 * needs no animation because the cursor starts there.
	 */
	private void resumeani() {
		Animation animation = null;
		boolean ifanimation = false;
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		switch (currIndex) {
		case 0:

			break;
		case 1:
			animation = new TranslateAnimation(offset, one, 0, 0);
			ifanimation = true;

			break;

		}
		// setFillAfter keeps the cursor at the end position once the 300 ms animation is over.
		if (ifanimation) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivCursor.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View view) {
		Animation animation = null;
		boolean ifanimation = false;
		// one is the distance between two tab centres; for example a 1080-pixel screen and a
		// 100-pixel cursor give offset 220, so one = 220*2+100 = 540, half the screen.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		switch (view.getId()) {
		// Uploads every pending local change and then downloads the full data set.
		case R.id.tv_all:
			dialog.show();
			tv_all.setFocusable(false);
			update(0);

			break;
		// Slides the cursor back from wherever the current index puts it, then reloads pending
		// orders (status2 0).
		case R.id.tv_dai:
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
				ifanimation = true;
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
				ifanimation = true;
			}
			// currIndex is updated after the animation start point has been chosen from its old
			// value.
			currIndex = 0;
			tv_dai.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlue)
					);
			tv_com.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));
			localgetjoblist(0);
			break;
		// Slides to the second tab and reloads completed orders (status2 1).
		case R.id.tv_com:
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
				ifanimation = true;
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
				ifanimation = true;
			}
			currIndex = 1;
			tv_dai.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorGray1));
			tv_com.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorBlue));
			localgetjoblist(1);
			break;



		}
		// No animation runs when the tapped tab is already selected, or for tv_all.
		if (ifanimation) {
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			ivCursor.startAnimation(animation);
		}
	}

	/**
	 * Reads the cursor bitmap width and the screen width to centre the cursor inside half the
	 * screen.
	 */
	private void InitImageView() {
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.cursor)
				.getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// The two tabs each take half of screenW, so the margin is half of what remains after the
		// cursor; 1080 and 100 give (540-100)/2 = 220.
		offset = ((screenW / 2) - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		ivCursor.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Runs after a successful sync to drop local rows that were just uploaded; only rows flagged 1
	 * are deleted here.
	 */
	private void cleanlocal() {
		Problem problem;
		Peizhi peizhi;
		ProblemDao problemDao = new ProblemDao(getActivity());
		// Problems are deleted when fraorder_id is 0 or equals their order id; with -1, only rows
		// whose order id is -1 would match.
		List<Problem> problemList = problemDao.SearchBy("update_flag", "1");
		for (int i = 0; i < problemList.size(); i++) {
			problem = problemList.get(i);
			if (fraorder_id == 0 || fraorder_id == problem.getOrder_id())
				problemDao.delete(problem.getId() + "");
		}
		// Config rows follow the same rule as problems.
		PeizhiDao peizhiDao = new PeizhiDao(getActivity());
		List<Peizhi> peizhiList = peizhiDao.SearchBy("update_flag", "1");
		for (int i = 0; i < peizhiList.size(); i++) {
			peizhi = peizhiList.get(i);
			if (fraorder_id == 0)
				peizhiDao.delete(peizhi.getId() + "");
			else if (fraorder_id == peizhi.getOrder_id())
				peizhiDao.delete(peizhi.getId() + "");
		}
	}

	/**
	 * Worker-thread parser for the sync reply stored in dbs; it always ends with a message to
	 * handle, 1 on success and 3 on any failure.
	 */
	public class MyThread implements Runnable {
		@Override
		public void run() {
			try {
				try {
					// Any non-zero code, missing key or type mismatch ends in message 3, and rows
					// written before the error stay in the database.
					JSONObject jsonObject = new JSONObject(dbs);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject jsonObjectData = jsonObject
								.getJSONObject("data");
						JSONArray jsonArrayBan = jsonObjectData
								.getJSONArray("orders");
						JSONArray jsonArrayProblem = jsonObjectData
								.getJSONArray("problems");
						JSONArray jsonArrayQuestion = jsonObjectData
								.getJSONArray("questions");
						JSONArray jsonArrayPeizhi = jsonObjectData
								.getJSONArray("peizhis");
						// xh counts rows written, starting at 1, and is used only in a log line.
						int xh = 1;
						int all = 0;
						all = jsonArrayBan.length() + jsonArrayProblem.length()
								+ jsonArrayQuestion.length()
								+ jsonArrayPeizhi.length();

						JSONObject jsonObjectModel;
						Ban b;

						BanDao banDao = new BanDao(getActivity());
						MyTaskDao mtd = new MyTaskDao(getActivity());
						// Each order is deleted by id and re-added, so the server copy replaces
						// the local one; update_flag 0 marks it as synced.
						for (int i = 0; i < jsonArrayBan.length(); i++) {
							jsonObjectModel = jsonArrayBan.getJSONObject(i);
							b = new Ban();
							b.setId(jsonObjectModel.getInt("id"));
							b.setStatus2(jsonObjectModel.getInt("status2"));
							b.setStatus(jsonObjectModel.getInt("status"));
							b.setInspector_id(jsonObjectModel
									.getInt("inspector_id"));
							b.setService_type(jsonObjectModel
									.getInt("service_type"));
							b.setService_title(jsonObjectModel
									.getString("service_title"));

							b.setUpdate_time(jsonObjectModel
									.getString("update_time"));
							b.setBuilding_name(jsonObjectModel
									.getString("building_name"));
							b.setBuilding_ban(jsonObjectModel
									.getString("building_ban"));
							b.setBuilding_number(jsonObjectModel
									.getString("building_number"));
							b.setBuilding_fabric(jsonObjectModel
									.getString("building_fabric"));
							b.setBuilding_hetong(jsonObjectModel
									.getString("building_hetong"));
							b.setBuilding_area(jsonObjectModel
									.getString("building_area"));
							b.setBuilding_insidearea(jsonObjectModel
									.getString("building_insidearea"));
							b.setBuilding_height(jsonObjectModel
									.getString("building_height"));
							b.setBuilding_address(jsonObjectModel
									.getString("building_address"));
							b.setIsdelete(jsonObjectModel.getInt("isdelete"));

							b.setBuilding_up(jsonObjectModel
									.getInt("building_up"));
							b.setBuilding_down(jsonObjectModel
									.getInt("building_down"));
							b.setYuyuetime(jsonObjectModel
									.getString("yuyuetime"));
							b.setUnid(jsonObjectModel.getString("unid"));
							b.setService_node(jsonObjectModel
									.getString("service_node"));
							b.setHouse_decoration(jsonObjectModel
									.getString("house_decoration"));
							b.setUpdate_flag(0);
							banDao.delete(b.getId() + "");
							banDao.add(b);
							xh++;

						}
						Log.e("tag", "bandaosuccess" + xh + ","
								+ banDao.listAll().size());

						Log.e("tag", "CustomerDaosuccess");
						// The bar reaches 10 once the orders are stored.
						dialog.setProgress(10);
						QuestionDao qd = new QuestionDao(getActivity());
						// percent1 is the step size for about 80 progress ticks above 10: with 800
						// questions it is 10, so ticks land at i = 10, 20, ... and set 11, 12, ...
						// Below 80 questions it is 0, and only i = 0 ticks, giving 11.
						int percent1 = jsonArrayQuestion.length() / 80;
						int percent = 1;
						Question q;
						dialog.setProgressNumberFormat("");
						for (int i = 0; i < jsonArrayQuestion.length(); i++) {
							jsonObjectModel = jsonArrayQuestion
									.getJSONObject(i);
							q = new Question();
							q.setId(jsonObjectModel.getInt("id"));
							q.setType(jsonObjectModel.getString("type"));
							q.setTestcolumn(jsonObjectModel
									.getString("testcolumn"));
							q.setPart_name(jsonObjectModel
									.getString("part_name"));
							q.setCoefficient(jsonObjectModel
									.getInt("coefficient"));
							q.setPosition(jsonObjectModel
									.getString("position"));
							q.setDescribe(jsonObjectModel.getString("describe"));

							q.setBiaoshi(jsonObjectModel.getInt("biaoshi"));

							// Questions are added without deleting first, unlike orders, configs
							// and problems.
							qd.add(q);
							xh++;
							if (i == percent1 * percent) {

								dialog.setProgress(percent + 10);

								percent++;

							}

						}
						Log.e("tag", "questionDaosuccess");

						PeizhiDao pzd = new PeizhiDao(getActivity());
						for (int i = 0; i < jsonArrayPeizhi.length(); i++) {
							jsonObjectModel = jsonArrayPeizhi.getJSONObject(i);
							Peizhi p = new Peizhi();
							p.setId(jsonObjectModel.getInt("id"));
							p.setCreate_time(jsonObjectModel
									.getString("create_time"));
							p.setUpdate_time(jsonObjectModel
									.getString("update_time"));
							p.setListorder(jsonObjectModel.getInt("listorder"));
							p.setOrder_id(jsonObjectModel.getInt("order_id"));
							p.setPart_name(jsonObjectModel
									.getString("part_name"));
							p.setPart_node(jsonObjectModel
									.getString("part_node"));
							p.setPart_type(jsonObjectModel.getInt("part_type"));

							p.setIsdelete(jsonObjectModel.getInt("isdelete"));
							p.setUpdate_flag(0);

							// Config rows are replaced by id and marked as synced, the same way as
							// orders.
							pzd.delete(p.getId() + "");
							pzd.add(p);
							xh++;

						}
						// Jumps to 95 before problems, whose image downloads continue after the
						// dialog is dismissed.
						dialog.setProgress(95);
						ProblemDao pbd = new ProblemDao(getActivity());
						for (int i = 0; i < jsonArrayProblem.length(); i++) {
							jsonObjectModel = jsonArrayProblem.getJSONObject(i);
							Problem p = new Problem();
							p.setId(jsonObjectModel.getInt("id"));
							p.setCreate_time(jsonObjectModel
									.getString("create_time"));
							p.setOrder_id(jsonObjectModel.getInt("order_id"));
							p.setPart_name(jsonObjectModel
									.getString("part_name"));
							p.setTestcolumn(jsonObjectModel
									.getString("testcolumn"));
							p.setIsdelete(jsonObjectModel.getInt("isdelete"));
							p.setUpdate_time(jsonObjectModel
									.getString("update_time"));
							p.setType(jsonObjectModel.getString("type"));
							p.setStatus(jsonObjectModel.getInt("status"));

							p.setCoefficient(jsonObjectModel
									.getInt("coefficient"));
							p.setPosition(jsonObjectModel
									.getString("position"));
							p.setDescribe(jsonObjectModel
									.getString("describe"));

							p.setImage1(jsonObjectModel.getString("image1"));
							p.setImage2(jsonObjectModel.getString("image2"));
							p.setImage3(jsonObjectModel.getString("image3"));

							// Local image files are named from the problem id, the order id and
							// the slot number 0 to 2 under the app's SD directory, so a later sync
							// overwrites the same files.
							final String path = UtilStatic.applicationSDDir
									+ "problem" + p.getId() + "v"
									+ p.getOrder_id() + "v0";
							final String path1 = UtilStatic.applicationSDDir
									+ "problem" + p.getId() + "v"
									+ p.getOrder_id() + "v1";
							final String path2 = UtilStatic.applicationSDDir
									+ "problem" + p.getId() + "v"
									+ p.getOrder_id() + "v2";
							// The path is stored in the row at once, while the download finishes
							// later, so the file may not exist yet when the list reads it; the
							// empty error listeners leave no trace of a failed download.
							if (!"".equals(p.getImage1())) {
								p.setImagepath1(path);

								// Volley delivers the bitmap through the queue's listener, which
								// writes it to the precomputed path with saveBitmap.
								ImageRequest imageRequest = new ImageRequest(
										ApiUtil.imageUrl + p.getImage1(),
										// 获得图片网络链接地址
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(
													Bitmap response) {
												Log.e("TAG2", path);
												saveBitmap(response, path);

											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								MyVariable.sRequestQueue.add(imageRequest);
							}
							if (!"".equals(p.getImage2())) {
								p.setImagepath2(path1);
								ImageRequest imageRequest = new ImageRequest(
										ApiUtil.imageUrl + p.getImage2(),
										// 获得图片网络链接地址
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(
													Bitmap response) {
												saveBitmap(response, path1);
											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								MyVariable.sRequestQueue.add(imageRequest);
							}
							if (!"".equals(p.getImage3())) {
								p.setImagepath3(path2);
								ImageRequest imageRequest = new ImageRequest(
										ApiUtil.imageUrl + p.getImage3(),
										// 获得图片网络链接地址
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(
													Bitmap response) {
												saveBitmap(response, path2);
											}
										}, 0, 0, Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								MyVariable.sRequestQueue.add(imageRequest);
							}

							p.setIsdelete(jsonObjectModel.getInt("isdelete"));
							p.setUpdate_flag(0);
							// Replaces any local problem with the same id, so a local edit to that
							// problem is overwritten by the server copy.
							pbd.delete(p.getId() + "");
							pbd.add(p);
							xh++;

						}
						// Closes the progress dialog here, before the Handler runs cleanup on the
						// UI thread.
						dialog.dismiss();
						dbs = "success";
						status = "计算完成";
						Message msg = new Message();
						msg.what = 1;
						handle.sendMessage(msg);

					} else {
						handle.sendEmptyMessage(3);
					}

				} catch (JSONException e) {

					e.printStackTrace();
					handle.sendEmptyMessage(3);
				}

			} catch (Exception e) {

				e.printStackTrace();
				handle.sendEmptyMessage(3);
			}

		}

	}

	/**
	 * Runs on the main thread, where the result of MyThread is turned into UI changes and database
	 * cleanup.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 此方法在ui线程运行

			switch (msg.what) {

			case 1:
				Toast.makeText(getActivity(), "数据同步完成！", Toast.LENGTH_SHORT)
						.show();
				tv_all.setFocusable(true);

				// Cleanup uses the fraorder_id set when the sync started; the pending tab is then
				// reloaded from the updated tables.
				cleanlocal();
				localgetjoblist(0);
				break;
			// Replaces the dialog text with msg.obj; no message with what 2 is sent in this class.
			case 2:
				dialog.setMessage(msg.obj.toString());
				break;
			case 3:
				// 同步失败：关闭进度框，可以再次同步
				dialog.dismiss();
				tv_all.setFocusable(true);
				ToastUtil.showShort("请求结果出错");
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the given path, deleting any existing file
	 * first; failures are only printed.
	 */
	public static void saveBitmap(Bitmap bitmap, String picUri) {
		File f = new File(picUri);
		if (f.exists()) {
			f.delete();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// flush and close run in finally so the stream is released even when compress throws.
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Asks the user to confirm the action that the CheckUpdate code calls for, in a full-screen
	 * popup over a semi-transparent black background.
	 */
	private void showPopSelect(final int code) {
		View view;
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.update_select_sort_pop, null, false);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		view.setLayoutParams(params);
		final PopupWindow window = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(view);
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);
		window.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		TextView tvOk = view.findViewById(R.id.tv_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (code) {
				// Code 1 runs a download-only sync: empty payloads, and fraorder_id -1 so
				// cleanlocal deletes nothing for a real order.
				case 1:
					if (dialog != null)
						dialog.show();
					fraorder_id = -1;
					GetDBDate("", "", "", 0);
					break;
				// Code 2 uploads all local changes through update(0), which also sets fraorder_id
				// to 0.
				case 2:
					update(0);
					break;
				}
				window.dismiss();
			}
		});

		// Cancel only closes the popup; no sync runs.
		TextView tvCancel = view.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

}
