/*
 * A five-item bottom navigation bar, built by inflating one layout into this LinearLayout. Each
 * item is a clickable row holding an icon and a label. A tap recolors the bar through
 * setCurrentStyle and then reports the item's index, 0 to 4, to the registered listener. Indexes
 * run knowledge, service, superior, supervision, my in both onClick and setCurrentStyle, so the
 * two must stay in step. The bar shows whatever icons the layout defines until setCurrentStyle is
 * first called.
 */
package com.valsavik.steven.houseinspector.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.steven.houseinspector.R;

/**
 * 描述：自定义主页底部导航Tab
 */

public class MainTabLayout extends LinearLayout implements View.OnClickListener {

    // 初始化控件
    private LinearLayout mKnowledgell;
    private ImageView mKnowledgeIv;
    private TextView mKnowledgeTv;
    private LinearLayout mServicell;
    private ImageView mServiceIv;
    private TextView mServiceTv;
    private LinearLayout mSuperiorll;
    private ImageView mSuperiorIv;
    private TextView mSuperiorTv;
    private LinearLayout mSupervisionll;
    private ImageView mSupervisionIv;
    private TextView mSupervisionTv;
    private LinearLayout mMyll;
    private ImageView mMyIv;
    private TextView mMyTv;

    // 创建上下文对象
    private Context mContext;

    /**
     * This listener receives tap indexes. onClick calls it without a null check, so it must be
     * registered through setmOnTabItemClickListener before the first tap.
     */
    private OnTabItemClickListener mOnTabItemClickListener;

    /**
     * 创建底部导航Tab条目点击监听器接口
     */
    public interface OnTabItemClickListener {
        /**
         * position is 0 for knowledge up to 4 for my, the same index that setCurrentStyle accepts.
         */
        void onItemClick(int position);
    }

    public MainTabLayout(Context context) {
        // The shorter constructors chain to the three-argument one so that mContext is stored
        // before init uses it to inflate the layout and read colors.
        this(context, null);
    }

    public MainTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        // With this as the root, the layout's views are attached here, which lets the findViewById
        // calls below find the tab views. Run before this line, those lookups would return null.
        LayoutInflater.from(mContext).inflate(R.layout.widget_main_tab, this);

        mKnowledgell = findViewById(R.id.ll_widget_main_tab_knowledge);
        mKnowledgeIv = findViewById(R.id.iv_widget_main_tab_knowledge);
        mKnowledgeTv = findViewById(R.id.tv_widget_main_tab_knowledge);

        mServicell = findViewById(R.id.ll_widget_main_tab_service);
        mServiceIv = findViewById(R.id.iv_widget_main_tab_service);
        mServiceTv = findViewById(R.id.tv_widget_main_tab_service);

        mSuperiorll = findViewById(R.id.ll_widget_main_tab_superior);
        mSuperiorIv = findViewById(R.id.iv_widget_main_tab_superior);
        mSuperiorTv = findViewById(R.id.tv_widget_main_tab_superior);

        mSupervisionll = findViewById(R.id.ll_widget_main_tab_supervision);
        mSupervisionIv = findViewById(R.id.iv_widget_main_tab_supervision);
        mSupervisionTv = findViewById(R.id.tv_widget_main_tab_supervision);

        mMyll = findViewById(R.id.ll_widget_main_tab_my);
        mMyIv = findViewById(R.id.iv_widget_main_tab_my);
        mMyTv = findViewById(R.id.tv_widget_main_tab_my);

        // Listeners go on the row containers, so onClick matches the row ids, not the icon or text
        // ids.
        mKnowledgell.setOnClickListener(this);
        mServicell.setOnClickListener(this);
        mSuperiorll.setOnClickListener(this);
        mSupervisionll.setOnClickListener(this);
        mMyll.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The highlight is applied before the listener runs, so the bar already shows the new tab
        // when the callback fires. An unknown id does neither.
        switch (view.getId()) {
            case R.id.ll_widget_main_tab_knowledge:
                setCurrentStyle(0);
                mOnTabItemClickListener.onItemClick(0);
                break;

            case R.id.ll_widget_main_tab_service:
                setCurrentStyle(1);
                mOnTabItemClickListener.onItemClick(1);
                break;

            case R.id.ll_widget_main_tab_superior:
                setCurrentStyle(2);
                mOnTabItemClickListener.onItemClick(2);
                break;

            case R.id.ll_widget_main_tab_supervision:
                setCurrentStyle(3);
                mOnTabItemClickListener.onItemClick(3);

                break;

            case R.id.ll_widget_main_tab_my:
                setCurrentStyle(4);
                mOnTabItemClickListener.onItemClick(4);
                break;
            default:
                break;
        }
    }

    /**
     * 设置默认风格
     */
    private void setDefaultStyle() {
        // Resets all five items to the unselected look: a gray icon and colorGray1 text.
        // Supervision uses supervision3x as its unselected icon.
        mKnowledgeIv.setImageResource(R.drawable.knowledge_gray);
        mKnowledgeTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray1));
        mServiceIv.setImageResource(R.drawable.service_gray);
        mServiceTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray1));
        mSuperiorIv.setImageResource(R.drawable.superior_gray);
        mSuperiorTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray1));
        mMyIv.setImageResource(R.drawable.my_gray);
        mMyTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray1));
        mSupervisionIv.setImageResource(R.drawable.supervision3x);
        mSupervisionTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorGray1));
    }

    /**
     * 设置当前风格
     */
    public void setCurrentStyle(int position) {
        // Each case first resets every item and then highlights one, so exactly one item is blue
        // afterward. A position outside 0 to 4 falls to default and changes nothing, not even the
        // reset.
        switch (position) {
            case 0:
                setDefaultStyle();
                mKnowledgeIv.setImageResource(R.drawable.knowledge_blue);
                mKnowledgeTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                break;

            case 1:
                setDefaultStyle();
                mServiceIv.setImageResource(R.drawable.service_blue);
                mServiceTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                break;

            case 2:
                setDefaultStyle();
                mSuperiorIv.setImageResource(R.drawable.superior_blue);
                mSuperiorTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                break;

            case 3:
                setDefaultStyle();
                mSupervisionIv.setImageResource(R.drawable.supervision_blue3x);
                mSupervisionTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                break;

            case 4:
                setDefaultStyle();
                mMyIv.setImageResource(R.drawable.my_blue);
                mMyTv.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                break;
            default:
                break;
        }
    }

    /**
     * Replaces any earlier listener, so only one listener receives taps.
     */
    public void setmOnTabItemClickListener(OnTabItemClickListener mOnTabItemClickListener) {
        this.mOnTabItemClickListener = mOnTabItemClickListener;
    }
}
