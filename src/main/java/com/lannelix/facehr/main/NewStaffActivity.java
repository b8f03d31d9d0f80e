/*
 * Shows a staff-entry screen with two spinners and a return button. The spinners offer fixed
 * department and position choices, and the button closes the activity. The lists are filled in
 * onCreate and bound through array adapters. Nothing reads the chosen values, and nothing is saved
 * or sent.
 */
package com.lannelix.facehr.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.lannelix.facehr.R;

import java.util.ArrayList;
import java.util.List;

public class NewStaffActivity extends Activity {

    private Button btnReturn;
    private Spinner srDepartment;
    private Spinner srPosition;
    private ArrayAdapter<String> adDepartment;
    private ArrayAdapter<String> adPosition;
    /**
     * These back the two adapters and are filled once in onCreate, so each new instance of the
     * activity starts from its own empty lists.
     */
    private List<String> DepartmentList = new ArrayList<String>();
    private List<String> PositionList = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_staff);

        srDepartment = (Spinner) findViewById(R.id.sr_department);
        srPosition  = (Spinner) findViewById(R.id.sr_position);

        DepartmentList.add("示例公司");
        DepartmentList.add("销售部");
        DepartmentList.add("技术部");
        DepartmentList.add("其他部门");
        PositionList.add("总裁");
        PositionList.add("主管");
        PositionList.add("经理");
        PositionList.add("普通职员");
        //适配器
        adDepartment = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, DepartmentList);
        adPosition = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, PositionList);
        // The same built-in layout serves both the closed spinner and its drop-down rows.
        adDepartment.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        adPosition.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item);
        srDepartment.setAdapter(adDepartment);
        srPosition.setAdapter(adPosition);

        //绑定 Back Button
        btnReturn = (Button)this.findViewById(R.id.btn_return);
        // finish() closes this screen and returns to the activity that started it.
        btnReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                NewStaffActivity.this.finish();
            }
        });
    }
}
