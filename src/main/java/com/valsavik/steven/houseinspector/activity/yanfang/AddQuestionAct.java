/*
 * Records a new Problem for the current order, or edits an existing one, through a form. The form
 * holds a part chosen from the order's Peizhi rows, a position and description drawn from stored
 * Question rows, a one-to-five star coefficient, and up to three images picked through
 * ActivitySelectPicture. initData loads the lists and, when the intent's type is "edit", copies
 * the static ActQuestionDetail.problem into the form. initEvent must run after it so the camera
 * tile is added only when fewer than three images were loaded. The part, position and suggestion
 * lists share the single PopupWindow field winListQuestion, so opening or clearing one can close
 * or replace another. Image picking is a startActivityForResult round trip in which the location
 * field remembers which slot the result fills; save checks part and description, writes the
 * Problem through ProblemDao and finishes.
 */
package com.valsavik.steven.houseinspector.activity.yanfang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.activity.user.ActivitySelectPicture;
import com.valsavik.steven.houseinspector.adapter.AdapterImageGridString;
import com.valsavik.steven.houseinspector.adapter.AdapterString;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.Peizhi;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.bean.Question;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.db.PeizhiDao;
import com.valsavik.steven.houseinspector.db.ProblemDao;
import com.valsavik.steven.houseinspector.db.QuestionDao;
import com.valsavik.steven.houseinspector.entities.EntityImage;
import com.valsavik.steven.houseinspector.global.MyVariable;
import com.valsavik.steven.houseinspector.utils.CacheUtil;
import com.valsavik.steven.houseinspector.utils.SPUtil;
import com.valsavik.steven.houseinspector.utils.UtilDisplay;
import com.valsavik.steven.houseinspector.utils.Variable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the five stars, the part and position rows and the save label,
 * and onClick dispatches on the view id.
 */
public class AddQuestionAct extends BaseActivity implements View.OnClickListener {
    private ImageView ivCoefficient1;
    private ImageView ivCoefficient2;
    private ImageView ivCoefficient3;
    private ImageView ivCoefficient4;
    private ImageView ivCoefficient5;
    private GridView gridView;
    private LinearLayout ll_part;
    private LinearLayout ll_position;
    private TextView tv_part;
    private EditText et_miaoshu;
    private Drawable drawable = null;
    /**
     * URI of the camera drawable. It sits at the end of listImageUrl as the add-picture tile and
     * is recognised by string equality, and AddQuestionlocal skips it when filling image paths.
     */
    private String cameraUrl;
    private String camene = "";
    private List<EntityImage> listImage = new ArrayList<>();
    /**
     * Paths shown in the grid: at most three images, followed by cameraUrl while there are fewer
     * than three. Grid cell i is index i here, which the grid click, onActivityResult and
     * AddQuestionlocal all rely on.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();
    private AdapterImageGridString adapter;
    private File mTmpFile;
    private boolean toHouseType = false;
    /**
     * Request codes for startActivityForResult; onActivityResult handles to_camera and
     * to_imageview.
     */
    private int to_housetype = 101;
    private int to_imageview = 102;
    private int to_camera = 103;
    private int to_editimage = 104;
    private String part;
    private TextView tv_save;
    private TextView tv_title;
    private TextView tv_position;
    private Question question;
    private Problem problem;
    private QuestionDao questionDao;
    private ProblemDao problemDao;
    private Peizhi peizhi;
    private PeizhiDao peizhiDao;
    /**
     * Current order id read from SPUtil as a string, default 0. It is used to query Peizhi rows
     * and to look up the Ban with that id.
     */
    private String order_id;
    /**
     * Parts offered in the part popup: this order's Peizhi rows plus those stored with order_id 0,
     * filtered in initData. Row i of the popup is element i here.
     */
    private List<Peizhi> peizhiList = new ArrayList<>();

    /**
     * 0 until a star is tapped, then 1 to 5; in edit mode it starts from the problem's value.
     * Save writes this field as is.
     */
    private int Coefficient = 0;
    /**
     * Chosen position, or empty when none. It is saved as the problem's position and passed as a
     * filter for description suggestions.
     */
    private String positionc = "";
    private TextView tv_service_node;
    private LinearLayout ll_service_node;
    private boolean ifedit = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == RESULT_OK) {
            ArrayList<String> selectList = new ArrayList<>();
            // The camera tile is removed first so the real images occupy indexes 0 to n-1 while
            // the result is merged; it is re-added below only if room remains.
            if (listImageUrl.size() > 0 && listImageUrl.get(listImageUrl.size() - 1).equals(cameraUrl)) {

                listImageUrl.remove(listImageUrl.size() - 1);
            }
            ArrayList<String> listImagenow = data.getStringArrayListExtra("select_result");
            // location 0 means append everything picked. Any other value is a 1-based slot to
            // overwrite with the first pick only, since those launches allow one pick.
            if(location == 0){
                listImageUrl.addAll(listImagenow);
            }else {
                listImageUrl.set(location-1, listImagenow.get(0).toString());
            }
            // Example: [a, camera], tap the tile, pick b and c: removal gives [a], appending gives
            // [a, b, c], and with three images no tile is added. Example: [a, b, camera], tap a
            // (location 1), pick x: [a, b] becomes [x, b], then [x, b, camera].
            if(listImageUrl.size()<3){
                listImageUrl.add(cameraUrl);
            }
            adapter.setData(listImageUrl);

        } else if (requestCode == to_imageview && resultCode == RESULT_OK) {
            // The returned list replaces the current one, and the camera tile is appended whatever
            // its size.
            listImageUrl = data.getStringArrayListExtra("images");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
    }

    private List<Question> questionList = new ArrayList<>();
    private List<Question> questionList1 = new ArrayList<>();
    private List<String> positionlist = new ArrayList<>();
    private PopupWindow winListQuestion;
    /**
     * Set when a suggestion is picked so that the text change it causes does not reopen the
     * suggestion list. afterTextChanged clears it on the next change that finds matches.
     */
    private boolean thisselected = false;
    /**
     * Read from SPUtil (default 1) in initData. Value 3 shows the service node, narrows parts by
     * part_node and switches classstr.
     */
    private int part_type = 0;



    /**
     * Drives description suggestions: after each edit it searches stored questions by the describe
     * text, the current position and typename.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            System.out.println("-1-onTextChanged-->" + et_miaoshu.getText().toString() + "<--");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("-2-beforeTextChanged-->" + et_miaoshu.getText().toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty box clears the results and closes whatever popup winListQuestion holds,
            // which may be the part or position list.
            if (et_miaoshu.getText().toString().equals("")) {
                questionList1 = null;
            } else {
                questionList1 = questionDao.SearchByM("describe", et_miaoshu.getText().toString(),positionc,typename);
            }
            if (questionList1 != null) {
                Log.e("tagqlsize",questionList1.size()+"|"+positionc+"|"+typename);
                // A non-empty result opens or rebuilds the suggestion popup, unless the change
                // came from choosing a suggestion, in which case the flag is consumed instead.
                if (!(questionList1.size() == 0)) {
                    if (!thisselected) {

                        getWindowListsearch(AddQuestionAct.this, et_miaoshu, 0);
                    } else {
                        thisselected = false;
                    }
                }
            } else {
                if (winListQuestion != null) {
                    winListQuestion.dismiss();
                    winListQuestion = null;
                }
                Log.e("tag", "questionlistnull");
            }
        }

    };

    @Override
    protected int getContentViewId() {
        return R.layout.activity_add_question;
    }

    @Override
    public void initView() {
        ivCoefficient1 = findViewById(R.id.iv_activity_question_coefficient_1);
        ivCoefficient2 = findViewById(R.id.iv_activity_question_coefficient_2);
        ivCoefficient3 = findViewById(R.id.iv_activity_question_coefficient_3);
        ivCoefficient4 = findViewById(R.id.iv_activity_question_coefficient_4);
        ivCoefficient5 = findViewById(R.id.iv_activity_question_coefficient_5);
        gridView = findViewById(R.id.gv_activity_question);
        ll_part = findViewById(R.id.ll_part);
        ll_position = findViewById(R.id.ll_position);
        tv_part = findViewById(R.id.tv_part);
        et_miaoshu = findViewById(R.id.et_miaoshu);
        tv_save = findViewById(R.id.tv_save);
        tv_title = findViewById(R.id.tv_title);
        tv_position = findViewById(R.id.tv_position);
        tv_service_node = byId(R.id.tv_service_node);
        ll_service_node = byId(R.id.ll_service_node);
    }

    /**
     * Part name passed to SearchByM as a filter. It follows part and is set from the intent, the
     * edited problem, the part popup or a newly added part; it stays null until one of these sets
     * it.
     */
    private String typename;//部位

    @Override
    public void initData() {
        // AddQuestionlocal treats id 0 as a new record. In edit mode this object is replaced by
        // the shared problem, whose id decides whether the row is added or replaced.
        problemDao = new ProblemDao(this);
        problem = new Problem();
        Intent intent = getIntent();
        part = intent.getStringExtra("part");
        // typename is taken from the intent only when a non-empty part is passed.
        if (part != null && !part.equals("")) {
            typename = intent.getStringExtra("typename");
            tv_part.setText(part);
        }
        if (intent.getStringExtra("type") != null) {
            // Edit mode reads the static ActQuestionDetail.problem, so that field must be set
            // before this screen opens with type edit. The object is changed in place by the
            // setters and saved back.
            if (intent.getStringExtra("type").equals("edit")) {
                tv_title.setText("编辑问题");
                ifedit = true;
                problem = ActQuestionDetail.problem;
                part = problem.getPart_name();
                // typename is set to the part name, the same value as part.
                typename = problem.getPart_name();
                tv_part.setText(part);
                et_miaoshu.setText(problem.getDescribe());
                Coefficient = problem.getCoefficient();
                positionc = problem.getPosition();
                if (!"".equals(positionc)) {
                    tv_position.setText(positionc);
                }
                initViewCoefficient();
                // Non-null image paths are appended in slot order, so a null middle slot moves the
                // third image to grid index 1.
                if (problem.getImagepath1() != null) {
                    listImageUrl.add(problem.getImagepath1());
                }
                if (problem.getImagepath2() != null) {
                    listImageUrl.add(problem.getImagepath2());
                }
                if (problem.getImagepath3() != null) {
                    listImageUrl.add(problem.getImagepath3());
                }
            }
        }


        order_id = SPUtil.get("order_id", 0).toString();
        peizhi = new Peizhi();
        peizhiDao = new PeizhiDao(this);

        // Rows stored with order_id 0 are included for every order, after this order's own rows.
        List<Peizhi> pzlist = peizhiDao.SearchBy("order_id", order_id);
        pzlist.addAll(peizhiDao.SearchBy("order_id", "0"));
        part_type = (int) SPUtil.get("part_type", 1);
        if(part_type==3){
            ll_service_node.setVisibility(View.VISIBLE);
            BanDao banDao = new BanDao(this);
            // Needs a Ban row whose id is the order id; get(0) on an empty result throws.
            Ban ban = (Ban) banDao.SearchBy("id", Integer.valueOf(order_id)).get(0);
            tv_service_node.setText(ban.getService_node());

        }



        peizhiList.clear();
        for (int i = 0; i < pzlist.size(); i++) {
            Peizhi pz = pzlist.get(i);
            // Keeps only rows of the current part_type that are not marked deleted. For part_type
            // 3, the row's part_node must also equal the part_node stored in SPUtil.
            if (pz.getPart_type() == part_type && pz.getIsdelete()==0) {
                if(part_type==3){
                    if (pz.getPart_node().equals(SPUtil.get("part_node","").toString())) {
                        peizhiList.add(pz);
                    }
                }else {
                    peizhiList.add(pz);
                }
            }
        }


        for (int i = 0; i < peizhiList.size(); i++) {
            Peizhi peizhi = peizhiList.get(i);
            peizhi.getOrder_id();
        }
        Log.e("tag_peizhisize", peizhiList.size()+","+order_id);

        questionDao = new QuestionDao(this);
        question = new Question();
        // classstr picks which Question rows apply: the class setting "1" selects 精装, otherwise 毛坯
        // is used, and part_type 3 overrides both with 监理节点.
        classstr = "毛坯";
        Log.e("tag",""+SPUtil.get("class","0").toString());
        if(SPUtil.get("class","0").equals("1")){
            classstr = "精装";
        }
        if(part_type==3){
            classstr = "监理节点";
        }

        questionList = questionDao.SearchBy("type", classstr);
        // This first position list covers every question of the class and drops only a position
        // equal to the one just before it, so positions A, A, B, A give A, B, A. Choosing a part
        // rebuilds it fully de-duplicated.
        positionlist.clear();
        if (questionList != null) {
            for (int i = 0; i < questionList.size(); i++) {
                if (positionlist.size() != 0) {
                    if (!positionlist.get(positionlist.size() - 1).equals(questionList.get(i).getPosition())) {
                        positionlist.add(questionList.get(i).getPosition());
                    }
                } else {
                    positionlist.add(questionList.get(i).getPosition());
                }
            }
        }

    }


    @Override
    public void initEvent() {
        ivCoefficient1.setOnClickListener(this);
        ivCoefficient2.setOnClickListener(this);
        ivCoefficient3.setOnClickListener(this);
        ivCoefficient4.setOnClickListener(this);
        ivCoefficient5.setOnClickListener(this);
        ll_part.setOnClickListener(this);
        ll_position.setOnClickListener(this);
        et_miaoshu.addTextChangedListener(textWatcher);
        tv_save.setOnClickListener(this);


        Drawable camera = getResources().getDrawable(R.drawable.camre);
        Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName
                (R.drawable.camre) + "/" + getResources().getResourceTypeName(R.drawable.camre) + "/" +
                getResources().getResourceEntryName(R.drawable.camre));
        cameraUrl = uri.toString();
        // In edit mode three images may already be loaded, and then no add tile is shown.
        if(listImageUrl.size()!=3) {
            listImageUrl.add(cameraUrl);
        }


        adapter = new AdapterImageGridString(this);
        adapter.setData(listImageUrl);
        // Grid cells and columns take the camera drawable's intrinsic width.
        adapter.setItemSize(camera.getIntrinsicWidth());
        gridView.setColumnWidth(camera.getIntrinsicWidth());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                // Tapping the camera tile in the last cell appends, and max_select_count 3 - i is
                // the number of free slots: i = 1 with one image allows two picks. When the grid
                // is full, the last cell replaces slot 3; any other cell replaces slot i + 1 with
                // a single pick.
                if (i == listImageUrl.size() - 1) {
                    if (listImageUrl.get(i).equals(cameraUrl)) {
                        location = 0;
                        Intent intentCamera = new Intent(AddQuestionAct.this, ActivitySelectPicture.class);
                        intentCamera.putExtra("show_camera", true);
                        intentCamera.putExtra("max_select_count", 3 - i);
                        intentCamera.putExtra("select_count_mode", 1);
                        startActivityForResult(intentCamera, to_camera);
                    }else {
                        location = 3;
                        Intent intentCamera = new Intent(AddQuestionAct.this, ActivitySelectPicture.class);
                        intentCamera.putExtra("show_camera", true);
                        intentCamera.putExtra("max_select_count", 1);
                        intentCamera.putExtra("select_count_mode", 1);
                        startActivityForResult(intentCamera,to_camera);
                    }

                } else {
                    location = i+1;
                    Intent intentCamera = new Intent(AddQuestionAct.this, ActivitySelectPicture.class);
                    intentCamera.putExtra("show_camera", true);
                    intentCamera.putExtra("max_select_count", 1);
                    intentCamera.putExtra("select_count_mode", 1);
                    startActivityForResult(intentCamera,to_camera);
                }
            }
        });
        // On API 23 and above, missing camera permission requests camera and storage with code 1,
        // and missing storage permission requests storage with code 2; both requests can be made
        // in one call.
        if (Build.VERSION.SDK_INT >= 23)
            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]
                        {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 1);
            }
        if (Build.VERSION.SDK_INT >= 23)

            if (ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]
                        {android.Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
            }

        initCache();
    }

    /**
     * Takes a View so it can serve as a click handler, for example from a layout onClick
     * attribute.
     */
    public void finish(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_activity_question_back:
                finish();
                break;
            case R.id.iv_activity_question_coefficient_1:
                selectCoefficient(1, ivCoefficient1);
                break;
            case R.id.iv_activity_question_coefficient_2:
                selectCoefficient(2, ivCoefficient2);
                break;
            case R.id.iv_activity_question_coefficient_3:
                selectCoefficient(3, ivCoefficient3);
                break;
            case R.id.iv_activity_question_coefficient_4:
                selectCoefficient(4, ivCoefficient4);
                break;
            case R.id.iv_activity_question_coefficient_5:
                selectCoefficient(5, ivCoefficient5);
                break;
            case R.id.ll_part:
                getWindowListpart(this, view, 0);
                break;
            case R.id.ll_position:
                // A null or empty question list shows a toast instead of the position popup.
                if (questionList == null) {
                    Toast.makeText(this, "暂无检查项", Toast.LENGTH_SHORT).show();
                } else if (questionList.size() == 0) {
                    Toast.makeText(this, "暂无检查项", Toast.LENGTH_SHORT).show();
                } else {
                    getWindowListposition(AddQuestionAct.this, view, 0);
                }
                break;
            case R.id.tv_save:

                // The part check compares the label with its placeholder text, so that text must
                // match the layout's exactly. Coefficient, position and images are not required.
                if (tv_part.getText().equals("请选择部位（必填）")) {
                    Toast.makeText(this, "请选择部位！", Toast.LENGTH_SHORT).show();
                } else if (et_miaoshu.getText().toString().equals("")) {
                    Toast.makeText(this, "请填写描述！", Toast.LENGTH_SHORT).show();
                } else {

                    AddQuestionlocal(listImageUrl);

                }
                break;

        }
    }

    /**
     * Copies the form into the problem and stores it. New problems get a local id and update_flag
     * 1; existing ones are replaced by deleting and re-adding the row.
     */
    private void AddQuestionlocal(List<String> imagePaths) {
        ProblemDao pd = new ProblemDao(this);
        problem.setPart_name(part);
        problem.setPosition(positionc);
        problem.setDescribe(et_miaoshu.getText().toString());
        // Each image slot is set only when the list is longer than the slot's index, and the
        // camera tile is skipped. A slot that is not set keeps whatever the problem already
        // held, which matters in edit mode.
        if(imagePaths.size()>1&&!cameraUrl.equals(imagePaths.get(0))){problem.setImagepath1(imagePaths.get(0));}
        // With [a, camera], slot 1 takes a and slot 2 is skipped as the tile; with [a, b, c], all
        // three are set.
        if(imagePaths.size()>1&&!cameraUrl.equals(imagePaths.get(1))){problem.setImagepath2(imagePaths.get(1));}
        if(imagePaths.size()>2&&!cameraUrl.equals(imagePaths.get(2))){problem.setImagepath3(imagePaths.get(2));}
        // type comes from SPUtil as a string, default 1. order_id comes from the same stored value
        // that initData reads.
        problem.setType("" + SPUtil.get("type", 1));
        problem.setCoefficient(Coefficient);
        problem.setOrder_id(Integer.valueOf(SPUtil.get("order_id", 0).toString()));
        Log.e("tagproblem", problem.getId()+",");
        // Id 0 marks a new problem. The next id is written to SPUtil before MyVariable.localid is
        // bumped, so both end at localid + 1: localid 7 saves id 7 and leaves 8 for the next save.
        if (problem.getId() == 0) {
            problem.setId(MyVariable.localid);
            SPUtil.put("localid", MyVariable.localid + 1);
            MyVariable.localid += 1;
            problem.setUpdate_flag(1);
            pd.add(problem);
        } else {
            problem.setId(Integer.valueOf(problem.getId()));
            // A row never uploaded is still sent as new.
            problem.setUpdate_flag(problem.getUpdate_flag() == 1 ? 1 : 2);
            // Replacement is a delete followed by an add with the same id, so the row keeps its
            // id.
            pd.delete(problem.getId()+"");
            pd.add(problem);
        }
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Adds a user-named part for the current order. peizhiList is not updated here, so the part
     * popup lists the new part only after initData runs again.
     */
    private void AddPeizhilocal(String peizhi) {
        PeizhiDao pzd = new PeizhiDao(this);
        BanDao banDao = new BanDao(this);
        Peizhi pz = new Peizhi();
        pz.setOrder_id(Integer.valueOf(SPUtil.get("order_id", 0).toString()));
        pz.setPart_name(peizhi);
        pz.setUpdate_flag(1);
        pz.setPart_type(part_type);
        if(part_type==3){
            // As in initData, a Ban row with the order id must exist.
            Ban ban = (Ban) banDao.SearchBy("id", pz.getOrder_id()).get(0);
            pz.setPart_node(ban.getService_node());
        }
        // The new part is stored with update_flag 1 and, for part_type 3, the Ban's service node.
        // It becomes the chosen part.
        pzd.add(pz);
        part = peizhi;
        typename = peizhi;
        Toast.makeText(this, "保存成功！", Toast.LENGTH_SHORT).show();
        tv_part.setText(peizhi);
    }

    /**
     * Lights stars 1 to flag, greys the rest and stores flag in Coefficient; a flag outside 1 to 5
     * changes nothing.
     */
    private void selectCoefficient(int flag, ImageView imageView) {
        if (flag == 1) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            Coefficient = 1;
        } else if (flag == 2) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            Coefficient = 2;
        } else if (flag == 3) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            Coefficient = 3;
        } else if (flag == 4) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_gray));
            Coefficient = 4;
        } else if (flag == 5) {
            ivCoefficient1.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient2.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient3.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient4.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            ivCoefficient5.setImageDrawable(getResources().getDrawable(R.drawable.star_blue));
            Coefficient = 5;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWindowListposition(final Context context, final View parent, int position) {
        LayoutInflater manager = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewListQuestion = manager.inflate(
                R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);
        final AdapterString adapterQuestion = new AdapterString(this,positionlist);
        listView.setAdapter(adapterQuestion);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                winListQuestion.dismiss();
                winListQuestion = null;
                tv_position.setText(positionlist.get(i));
                positionc =  positionlist.get(i);
            }
        });
        winListQuestion = new PopupWindow(viewListQuestion,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        winListQuestion.showAsDropDown(parent, 0, 0);

        // A touch that reaches the popup's root view closes it; returning false lets the root view
        // still process the event.
        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(winListQuestion!=null){
                    if( winListQuestion.isShowing()){
                        winListQuestion.dismiss(); // 隐藏窗口
                        winListQuestion = null;
                    }

                }
                return false;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWindowListpart(final Context context, final View parent, int position) {
        LayoutInflater manager = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewListQuestion = manager.inflate(
                R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);

        final List<String> eqlist = new ArrayList<String>();
        eqlist.clear();
        for (int i = 0; i < peizhiList.size(); i++) {
            eqlist.add(peizhiList.get(i).getPart_name());
        }

        final AdapterString adapterQuestion = new AdapterString(this,eqlist);
        listView.setAdapter(adapterQuestion);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.e("tag","onitemclick"+peizhiList.get(i).getPart_name());
                part = peizhiList.get(i).getPart_name();
                typename = peizhiList.get(i).getPart_name();
                winListQuestion.dismiss();
                winListQuestion = null;
                tv_part.setText(eqlist.get(i));

                // The rebuild keeps each position once, in first-seen order: positions A, B, A, C
                // give A, B, C. positionc is not cleared, so an earlier position stays selected.
                positionlist.clear();
                if (questionList != null) {
                    for (int q = 0; q < questionList.size(); q++) {
                        if(questionList.get(q).getPart_name().equals(part)&&questionList.get(q).getType().equals(classstr)) {
                            if (positionlist.size() != 0) {
                                if (!positionlist.get(positionlist.size() - 1).equals(questionList.get(q).getPosition())) {
                                    boolean ifadd = true;
                                    for (int j = 0; j < positionlist.size(); j++) {
                                        if (questionList.get(q).getPosition().equals(positionlist.get(j))) {
                                            ifadd = false;
                                        }
                                    }
                                    if (ifadd) {
                                        positionlist.add(questionList.get(q).getPosition());
                                    }
                                }
                            } else {
                                positionlist.add(questionList.get(q).getPosition());
                            }
                        }
                    }
                }
                // The 其他 row opens showPopSelect. If a name is confirmed, AddPeizhilocal replaces
                // part and typename with it; if the dialog is cancelled, 其他 stays as the part.
                if(eqlist.get(i).equals("其他")){
                    showPopSelect();
                }

            }
        });
        winListQuestion = new PopupWindow(viewListQuestion,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);

        winListQuestion.showAsDropDown(parent, 0, 0);

        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
            if(winListQuestion!=null){
                 if( winListQuestion.isShowing()){
                    winListQuestion.dismiss(); // 隐藏窗口
                     winListQuestion = null;
                }

            }
                return false;
            }
        });
    }

    /**
     * Full-screen dialog for naming a new part, made focusable so the EditText takes input and
     * given a semi-transparent black background. OK passes the text, which may be empty, to
     * AddPeizhilocal; cancel only closes.
     */
    private void showPopSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_peizhi, null, false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = view.findViewById(R.id.tv_ok);
        final EditText editText = view.findViewById(R.id.et_et);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPeizhilocal(editText.getText().toString());
                window.dismiss();
            }
        });
        TextView tvTakeVideo = view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWindowListsearch(final Context context, final View parent, int position) {
        LayoutInflater manager = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewListQuestion = manager.inflate(
                R.layout.view_list_question, null, false);
        ListView listView = viewListQuestion.findViewById(R.id.lv_view_list_question);
        final List<String> eqlist = new ArrayList<String>();
        for (int i = 0; i < questionList1.size(); i++) {
            eqlist.add(questionList1.get(i).getDescribe());
        }

        final AdapterString adapterQuestion = new AdapterString(this, eqlist);
        listView.setAdapter(adapterQuestion);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                winListQuestion.dismiss();
                winListQuestion = null;
                // thisselected is set before setText, so the watcher run caused by setText skips
                // reopening this list.
                thisselected = true;
                et_miaoshu.setText(eqlist.get(i));
            }
        });
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            winListQuestion = new PopupWindow(viewListQuestion,
                    ViewGroup.LayoutParams.MATCH_PARENT, UtilDisplay.screenHeight / 4+UtilDisplay.dip2px(this,15), true);
            winListQuestion.setFocusable(false);
            winListQuestion.showAtLocation(parent,Gravity.TOP, 0, 0);
        } else {
            winListQuestion = new PopupWindow(viewListQuestion,
                    ViewGroup.LayoutParams.MATCH_PARENT, UtilDisplay.screenHeight / 4+UtilDisplay.dip2px(this,15), true);
            winListQuestion.setFocusable(false);
            winListQuestion.showAtLocation(parent, Gravity.TOP, 0, 0);
        }

        viewListQuestion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(winListQuestion!=null){
                    if( winListQuestion.isShowing()){
                        winListQuestion.dismiss(); // 隐藏窗口
                        winListQuestion = null;
                    }

                }
                return false;
            }
        });
    }




    /**
     * Question type used to load questionList in initData and to filter positions when a part is
     * chosen; initData sets it to one of three values.
     */
    private String classstr = "";

    /**
     * Works as a toggle. A showing popup, of any of the three lists, is only dismissed and the
     * field kept, so the next tap finds it not showing, clears it and opens the part list. Taps
     * therefore alternate open, close, open.
     */
    private void getWindowListpart(final Context context, final View parent, final int position) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListpart(context, parent, position);
            }
        } else {
            initWindowListpart(context, parent, position);
        }
    }
    /**
     * Set by the grid click just before the picker starts and read in onActivityResult when it
     * returns: 0 appends, and 1 to 3 names the slot to replace.
     */
    private int location = 0;

    /**
     * Same toggle as getWindowListpart, applied to the position list.
     */
    private void getWindowListposition(final Context context, final View parent, final int position) {
        if (winListQuestion != null) {
            if (winListQuestion.isShowing()) {
                winListQuestion.dismiss();
            } else {
                winListQuestion = null;
                initWindowListposition(context, parent, position);
            }
        } else {
            initWindowListposition(context, parent, position);
        }
    }

    /**
     * Unlike the other two, this always closes any open popup and builds a new one, so each edit
     * with matches refreshes the suggestion list.
     */
    private void getWindowListsearch(final Context context, final View parent, final int position) {
        if (winListQuestion != null) {
            winListQuestion.dismiss();
            Log.e("tag", "!null");
            initWindowListsearch(context, parent, position);
        } else {
            Log.e("tag", "null");
            initWindowListsearch(context, parent, position);
        }
    }

    /**
     * Draws the stars from the stored coefficient: values of 5 and above show five, values below 1
     * show none. It does not change Coefficient.
     */
    private void initViewCoefficient() {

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

    //缓存
    private void initCache() {
        File fileCache = new File("/data/data/com.valsavik.steven.houseinspector/nado_cache");
        if (!fileCache.exists())
            fileCache.mkdirs();
        CacheUtil.cacheUri = "/data/data/com.valsavik.steven.houseinspector/nado_cache/";

        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The cache limit is a quarter of the heap limit: a 256 MB limit gives 64 MB. sizeOf
        // returns getByteCount, so the limit counts bitmap bytes, not entries.
        int cacheSize = maxMemory / 4;
        Variable.cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
