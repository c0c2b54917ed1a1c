// Stand-in for the pickerview 2.x library (no registry here serves it): a small options dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.bigkoo:pickerview 2.x OptionsPickerView (published on JCenter only, no registry
 * here serves it), written from its callers: a dialog of one to three linked wheels; "确定" hands
 * the chosen indices to the listener, "取消" dismisses.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context mContext;
    private String mTitle;
    private ArrayList<T> mItems1;
    private ArrayList<ArrayList<T>> mItems2;
    private ArrayList<ArrayList<ArrayList<T>>> mItems3;
    private boolean mLinkage;
    private final boolean[] mCyclic = new boolean[3];
    private final int[] mSelect = new int[3];
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private boolean mBuilding;
    private OnOptionsSelectListener mListener;

    public OptionsPickerView(Context context) {
        mContext = context;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPicker(ArrayList<T> items1) {
        setPicker(items1, null, null, false);
    }

    public void setPicker(ArrayList<T> items1, ArrayList<ArrayList<T>> items2, boolean linkage) {
        setPicker(items1, items2, null, linkage);
    }

    public void setPicker(ArrayList<T> items1, ArrayList<ArrayList<T>> items2,
                          ArrayList<ArrayList<ArrayList<T>>> items3, boolean linkage) {
        mItems1 = items1;
        mItems2 = items2;
        mItems3 = items3;
        mLinkage = linkage;
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mCyclic[0] = cyclic1;
        mCyclic[1] = cyclic2;
        mCyclic[2] = cyclic3;
    }

    public void setSelectOptions(int option1) {
        setSelectOptions(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        mSelect[0] = option1;
        mSelect[1] = option2;
        mSelect[2] = option3;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        mListener = listener;
    }

    /**
     * Shows an AlertDialog of NumberPicker columns with "确定" and "取消" buttons, unlike pickerview,
     * which lays its own wheel views in a panel over the activity's content view.
     */
    public void show() {
        int columns = mItems3 != null ? 3 : mItems2 != null ? 2 : 1;
        LinearLayout row = new LinearLayout(mContext);
        mBuilding = true;
        for (int i = 0; i < 3; i++) {
            mWheels[i] = i < columns ? new Wheel(mContext, i) : null;
            if (mWheels[i] != null) {
                row.addView(mWheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                fill(i);
            }
        }
        mBuilding = false;
        new AlertDialog.Builder(mContext).setTitle(mTitle).setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onOptionsSelect(mSelect[0], mSelect[1], mSelect[2]);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    // 某一列当前的选项：联动时跟随前面各列的选中项
    private List<T> itemsOf(int column) {
        int a = mLinkage ? mSelect[0] : 0, b = mLinkage ? mSelect[1] : 0;
        if (column == 0) return mItems1;
        if (column == 1) return a < mItems2.size() ? mItems2.get(a) : null;
        return a < mItems3.size() && b < mItems3.get(a).size() ? mItems3.get(a).get(b) : null;
    }

    private void fill(int column) {
        List<T> items = itemsOf(column);
        int n = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(n, 1)];
        labels[0] = "";
        for (int i = 0; i < n; i++) labels[i] = String.valueOf(items.get(i));
        NumberPicker wheel = mWheels[column];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setWrapSelectorWheel(mCyclic[column]);
        wheel.setValue(Math.max(0, Math.min(mSelect[column], labels.length - 1)));
    }

    // 选中项改变：记下它，并让后一列（联动时）从头显示新的选项
    private void changed(int column, int value) {
        mSelect[column] = value;
        if (!mBuilding && column < 2 && mWheels[column + 1] != null) {
            mSelect[column + 1] = 0;
            fill(column + 1);
        }
    }

    /** A wheel that reports every change of its value, by a finger or by setValue. */
    private class Wheel extends NumberPicker {
        private final int mColumn;
        private final boolean mReady;

        Wheel(Context context, int column) {
            super(context);
            mColumn = column;
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            setOnValueChangedListener(new OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    changed(mColumn, newVal);
                }
            });
            mReady = true;
        }

        @Override
        public void setValue(int value) {
            super.setValue(value);
            if (mReady) changed(mColumn, getValue());
        }
    }
}
