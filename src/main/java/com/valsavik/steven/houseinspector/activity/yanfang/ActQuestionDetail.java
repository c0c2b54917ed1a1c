/*
 * Shows one inspection problem, loaded from the local database by the "id" intent extra, and lets
 * the user open its photos, edit it or delete it. initData loads the row into the static problem
 * field and fills the status and text views. initEvent depends on that field: it draws the
 * difficulty stars, builds the photo grid from up to three stored image paths and wires the more
 * button to a bottom popup. The popup either opens AddQuestionAct in edit mode or deletes the
 * problem locally and closes the screen. Status 1 and 3 hide the more button, so the popup is
 * reachable only for other statuses.
 */
package com.valsavik.steven.houseinspector.activity.yanfang;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.ActivityImageView;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridSingle;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.entities.EntityImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题详情页面
 */

public class ActQuestionDetail extends BaseActivity {

    private TextView tv_status, tv_part, tv_position, tv_describe, tv_refundremark,
            tv_refundtime, tv_creattime;
    private ImageView iv_status, ivCoefficient1, ivCoefficient2, ivCoefficient3, ivCoefficient4, ivCoefficient5, iv_more;
    private GridView gridView;
    private AdapterImageGridSingle adapter;
    private Drawable drawable = null;
    private String camene = "";
    /**
     * Photos shown in the grid. The adapter gets this same list, so grid position i is
     * listImage.get(i).
     */
    private List<EntityImage> listImage = new ArrayList<EntityImage>();
    private ProblemDao problemDao;
    /**
     * Static, so the last loaded problem stays reachable through the class after this screen
     * closes; initData overwrites it each time the screen opens.
     */
    public static Problem problem;
    private int id;
    /**
     * Request code passed to startActivityForResult when a photo is opened.
     */
    private int to_imageview = 102;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_act_question_detail;
    }

    @Override
    public void initView() {
        tv_status = findViewById(R.id.tv_status);
        tv_part = findViewById(R.id.tv_part);
        tv_position = findViewById(R.id.tv_position);
        tv_describe = findViewById(R.id.tv_describe);
        iv_status = findViewById(R.id.iv_status);
        ivCoefficient1 = findViewById(R.id.iv_activity_question_coefficient_1);
        ivCoefficient2 = findViewById(R.id.iv_activity_question_coefficient_2);
        ivCoefficient3 = findViewById(R.id.iv_activity_question_coefficient_3);
        ivCoefficient4 = findViewById(R.id.iv_activity_question_coefficient_4);
        ivCoefficient5 = findViewById(R.id.iv_activity_question_coefficient_5);
        tv_refundremark = findViewById(R.id.tv_refundremark);
        tv_refundtime = findViewById(R.id.tv_refundtime);
        tv_creattime = findViewById(R.id.tv_creattime);
        gridView = findViewById(R.id.gv_activity_question);
        iv_more = findViewById(R.id.iv_more);
    }

    @Override
    public void initData() {
        problemDao = new ProblemDao(this);
        // A missing extra defaults to 0. SearchBy matches on the id column, and get(0) needs at
        // least one match: an empty result throws IndexOutOfBoundsException.
        id = getIntent().getIntExtra("id", 0);
        problem = (Problem) problemDao.SearchBy("id", id + "").get(0);
        // Status picks the label and colored icon: 0 awaiting review, 1 awaiting rectification, 2
        // awaiting re-inspection, 3 passed. Any other value leaves the text and icon as the layout
        // has them.
        switch (problem.getStatus()) {
            case 0:
                tv_status.setText("待审核");
                iv_status.setImageResource(R.drawable.yellow3x);
                break;
            case 1:
                iv_more.setVisibility(View.GONE);
                tv_status.setText("待整改");
                iv_status.setImageResource(R.drawable.red3x);
                break;
            case 2:
                tv_status.setText("待复验");
                iv_status.setImageResource(R.drawable.green3x);
                break;
            case 3:
                iv_more.setVisibility(View.GONE);
                tv_status.setText("已通过");
                iv_status.setImageResource(R.drawable.blue3x);
                break;
        }
        tv_part.setText(problem.getPart_name());
        tv_position.setText(problem.getPosition());
        tv_describe.setText(problem.getDescribe());
        tv_creattime.setText(problem.getCreate_time());
        // Logs both the stored image value and the local path of the first slot.
        Log.e("tag", "image1:" + problem.getImage1());
        Log.e("tag", "imagepath1:" + problem.getImagepath1());

    }

    @Override
    public void initEvent() {
        // Reads problem, so initData must have run first.
        initViewCoefficient();
        // Each of the three slots adds an entry only when its local path is non-null. That path
        // serves as both original and thumbnail, and the slot's image value is kept as the URL.
        // With paths 1 and 3 set, the grid shows two photos, at positions 0 and 1.
        if (problem.getImagepath1() != null) {
            EntityImage entityImage = new EntityImage();
            entityImage.type = "local";
            entityImage.pathOriginalImage = (problem.getImagepath1());
            entityImage.pathThumbnail = (problem.getImagepath1());
            entityImage.setImageurl(problem.getImage1());
            listImage.add(entityImage);
        }
        if (problem.getImagepath2() != null) {
            EntityImage entityImage = new EntityImage();
            entityImage.type = "local";
            entityImage.pathOriginalImage = (problem.getImagepath2());
            entityImage.pathThumbnail = (problem.getImagepath2());
            entityImage.setImageurl(problem.getImage2());
            listImage.add(entityImage);
        }
        if (problem.getImagepath3() != null) {
            EntityImage entityImage = new EntityImage();
            entityImage.type = "local";
            entityImage.pathOriginalImage = (problem.getImagepath3());
            entityImage.pathThumbnail = (problem.getImagepath3());
            entityImage.setImageurl(problem.getImage3());
            listImage.add(entityImage);
        }
        Log.e("tag", listImage.size() + "");
        // The camera drawable is used here for its intrinsic width, which sets both the adapter's
        // item size and the grid's column width; a wider drawable gives wider cells.
        drawable = this.getResources().getDrawable(R.drawable.camre);
        // Builds an android.resource URI of the form package/type/entry for the camera drawable;
        // its string is kept in camene.
        Uri uri = Uri.parse("android.resource://"
                + getResources().getResourcePackageName(R.drawable.camre)
                + "/"
                + getResources().getResourceTypeName(R.drawable.camre)
                + "/"
                + getResources().getResourceEntryName(R.drawable.camre));
        EntityImage entity = new EntityImage();
        camene = uri.toString();
        entity.pathOriginalImage = (uri.toString());
        adapter = new AdapterImageGridSingle(this);
        adapter.setData(listImage);
        adapter.setItemSize(drawable.getIntrinsicWidth());
        gridView.setColumnWidth(drawable.getIntrinsicWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ActQuestionDetail.this, ActivityImageView.class);
                // The Serializable cast fails at runtime unless EntityImage implements it. The
                // entry is passed under the "image" key.
                intent.putExtra("image", (Serializable) listImage.get(i));
                startActivityForResult(intent, to_imageview);
            }
        });
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopSelect();
            }
        });

    }

    /**
     * Takes a View so it fits a click-handler signature, and simply closes the screen.
     */
    public void finish(View v) {
        finish();
    }

    /**
     * 为难度系数赋值
     */
    private void initViewCoefficient() {
        // Thresholds are checked from the top down, so the number of blue stars is the coefficient
        // capped at 5. A coefficient of 3 gives three blue and two gray stars, 7 gives five blue,
        // and 0 or any negative value gives all gray.
        if (problem.getCoefficient() >= 5) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
        } else if (problem.getCoefficient() >= 4) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        } else if (problem.getCoefficient() >= 3) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        } else if (problem.getCoefficient() >= 2) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        } else if (problem.getCoefficient() >= 1) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        } else {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
        }
    }

    /**
     * 弹出选择栏
     */
    private void showPopSelect() {
        // Inflated without a parent, then given match-parent params; the PopupWindow itself is
        // full width and only as tall as its content.
        View view = LayoutInflater.from(this).inflate(R.layout.video_select_sort_pop, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);

        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        window.setContentView(view);
        // Focusable, so the window receives key events such as back while it is shown.
        window.setFocusable(true);

        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // Black with alpha 0xB0 gives a dark translucent backdrop behind the options.
        window.setBackgroundDrawable(dw);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored at the bottom edge with no offset; the animation style set just before applies
        // when it appears.
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);


        TextView tvAddVideo = view.findViewById(R.id.tv_pop_sort_add_video);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edit option passes only type "edit" in the intent, with no problem id.
                Intent intent = new Intent(ActQuestionDetail.this, AddQuestionAct.class);
                intent.putExtra("type", "edit");
                startActivity(intent);
                window.dismiss();
            }
        });

        TextView tvTakeVideo = view.findViewById(R.id.tv_pop_sort_take_video);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes by the id of the problem that initData loaded. The popup is dismissed
                // after localDeleteQuestion has already called finish.
                localDeleteQuestion(problem.getId() + "");
                window.dismiss();
            }
        });

        TextView tvCancel = view.findViewById(R.id.tv_pop_sort_add_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

    }

    /**
     * 删除本地数据库中的问题数据
     *
     * @param id 问题id
     */
    private void localDeleteQuestion(String id) {
        // A new DAO and a new copy of the row are used here. These locals shadow the fields, so
        // the static problem keeps its old values.
        ProblemDao problemDao = new ProblemDao(this);
        Problem problem = (Problem) problemDao.SearchBy("id", id).get(0);
        // The row is deleted first in every case. A problem whose update_flag is 1 stays deleted.
        // Any other is re-added with isdelete 1 and update_flag 3, so the table keeps a marked
        // record of it.
        problemDao.delete(id);//删除问题信息
        //还没上传过的问题不用再通知服务器
        if (problem.getUpdate_flag() != 1) {
            problem.setIsdelete(1);
            problem.setUpdate_flag(3);
            problemDao.add(problem);
        }
        // Closes the detail screen whichever branch ran.
        finish();
    }
}
