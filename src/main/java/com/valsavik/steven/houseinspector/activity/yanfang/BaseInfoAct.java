/*
 * Lets the user view and edit one building record (a Ban row) whose id is kept under "order_id" in
 * SPUtil. initData reads that id, initView binds the eleven input boxes and the save button, and
 * initEvent loads the row, fills the boxes and wires the save button, so initEvent needs both of
 * the others to have run first. On save, six required boxes are checked, every box is copied back
 * into a freshly loaded Ban, the row is marked with update_flag 2, and the old row is deleted
 * before the edited one is added and the screen closes.
 */
package com.valsavik.steven.houseinspector.activity.yanfang;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavik.steven.houseinspector.R;
import com.valsavik.steven.houseinspector.base.BaseActivity;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.db.BanDao;
import com.valsavik.steven.houseinspector.utils.SPUtil;

import java.util.List;

public class BaseInfoAct extends BaseActivity {
    private EditText et_building_name;
    private EditText et_building_ban;
    private EditText et_building_number;
    private EditText et_building_fabric;
    private EditText et_building_hetong;
    private EditText et_building_area;
    private EditText et_building_insidearea;
    private EditText et_building_height;
    private EditText et_building_up;
    private EditText et_building_down;
    private EditText et_building_address;
    private TextView tv_save;
    /**
     * Primary key of the Ban row being edited; it is 0 when SPUtil holds nothing under "order_id".
     */
    private int order_id;




    @Override
    protected int getContentViewId() {
        return R.layout.activity_base_info;
    }

    @Override
    public void initView() {
        et_building_name = byId(R.id.et_building_name);
        et_building_ban = byId(R.id.et_building_ban);
        et_building_number = byId(R.id.et_building_number);
        et_building_fabric = byId(R.id.et_building_fabric);
        et_building_hetong = byId(R.id.et_building_hetong);
        et_building_area = byId(R.id.et_building_area);
        et_building_insidearea = byId(R.id.et_building_insidearea);
        et_building_height = byId(R.id.et_building_height);
        et_building_up = byId(R.id.et_building_up);
        et_building_down = byId(R.id.et_building_down);
        et_building_address = byId(R.id.et_building_address);
        tv_save = byId(R.id.tv_save);
    }

    @Override
    public void initData() {
        //用order_id来表示当前记录在数据表中的id
        order_id = (int) SPUtil.get("order_id", 0);

    }

    @Override
    public void initEvent() {
        BanDao banDao = new BanDao(this);
        List<Ban> listbanold = banDao.SearchBy("id",order_id);
        // 没有这个订单的记录，就没有可编辑的信息
        if (listbanold.isEmpty()) {
            finish();
            return;
        }
         // Only the first row of the result is shown; the save handler also edits only the first
         // row of its own lookup.
         Ban ban = listbanold.get(0);

        et_building_name.setText(ban.getBuilding_name());
        et_building_ban.setText(ban.getBuilding_ban());
        et_building_number.setText(ban.getBuilding_number());
        et_building_fabric.setText(ban.getBuilding_fabric());
        et_building_hetong.setText(ban.getBuilding_hetong());
        et_building_area.setText(ban.getBuilding_area());
        et_building_insidearea.setText(ban.getBuilding_insidearea());
        et_building_height.setText(ban.getBuilding_height());
        // A floor count of 0 is left blank rather than shown as "0", matching the save path, which
        // stores an empty box as 0, so on this screen 0 and empty mean the same thing.
        if (!(ban.getBuilding_up() == 0)) {
            et_building_up.setText("" + ban.getBuilding_up());
        }
        if (!(ban.getBuilding_down() == 0)) {
            et_building_down.setText("" + ban.getBuilding_down());
        }
        et_building_address.setText(ban.getBuilding_address());

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果输入框里的任何一栏为空，弹出toast，不执行存储操作
                if(et_building_address.getText().toString().equals("") |
                        et_building_name.getText().toString().equals("") |
                        et_building_ban.getText().toString().equals("") |
                        et_building_number.getText().toString().equals("") |
                        et_building_area.getText().toString().equals("") |
                        et_building_height.getText().toString().equals("")){
                    // Only address, name, ban, number, area and height are required; fabric,
                    // hetong, insidearea and the two floor counts may stay empty. The checks are
                    // joined with the non-short-circuit |, so every box is read, but the result is
                    // the same as with ||.
                    Toast.makeText(BaseInfoAct.this, "请补全信息！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The row is read again here instead of reusing the one from initEvent, so the
                // edit starts from what is stored at the moment of saving.
                BanDao banDao = new BanDao(BaseInfoAct.this);
                List<Ban> listbanold = banDao.SearchBy("id",order_id);

                //先取出原来的id,删除原来，重新添加，不修改原来的
                Ban ban = listbanold.get(0);
                int id = ban.getId();
                ban.setBuilding_name(et_building_name.getText().toString());
                ban.setBuilding_area(et_building_area.getText().toString());
                ban.setBuilding_ban(et_building_ban.getText().toString());
                ban.setBuilding_number(et_building_number.getText().toString());
                ban.setBuilding_fabric(et_building_fabric.getText().toString());
                ban.setBuilding_hetong(et_building_hetong.getText().toString());
                ban.setBuilding_insidearea(et_building_insidearea.getText().toString());
                ban.setBuilding_height(et_building_height.getText().toString());
                //有可能有不填写的，所以不能直接Integer.valueof,当为空时存为0
                if(et_building_up.getText().toString().equals("")){
                    ban.setBuilding_up(0);
                }else {
                    // A blank box is stored as 0 and a filled one is parsed, so "" saves 0 and
                    // "12" saves 12; when the screen is reopened, 12 shows again and the 0 stays
                    // blank.
                    ban.setBuilding_up(Integer.valueOf(et_building_up.getText().toString()));
                }
                if(et_building_down.getText().toString().equals("")){
                    ban.setBuilding_down(0);
                }else {
                    ban.setBuilding_down(Integer.valueOf(et_building_down.getText().toString()));
                }
                ban.setBuilding_address(et_building_address.getText().toString());
                //更改更新状态为2，表示需要更新
                ban.setUpdate_flag(2);
                // The delete comes first and uses the id read before the setters ran; the edited
                // object, which still carries that id, is then added.
                banDao.delete("" + id);
                banDao.add(ban);
                // Closing goes back to the previous screen, such as RoomQuestionlistAct, which
                // rebuilds its list in onResume.
                finish();


            }
        });



    }
    /**
     * This method has the single View parameter that a layout's android:onClick needs; it only
     * closes the screen.
     */
    public void finish(View view) {
        finish();
    }
}
