/*
 * Gives wholesale screens their visit context. Each resume checks that the application holds a
 * visit, client and line, and that this line is scheduled for today's weekday. On the first valid
 * resume it copies those IDs and the line's two warehouse IDs into fields, then calls onResumeOk
 * for subclasses. Otherwise it sends the user to VisitActivity once, and finishes the screen if it
 * is resumed again still without a visit.
 */
package com.zallatia.chuangforagent.WholesaleModule;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;

import com.zallatia.chuangforagent.Common.BaseActivity;
import com.zallatia.chuangforagent.Common.DatabaseHelper;
import com.zallatia.chuangforagent.Common.DateTimeHelper;
import com.zallatia.chuangforagent.SwipeBack.SwipeBackActivity;

import java.util.HashMap;

public abstract class BaseActivityForWholesaleNoLock extends SwipeBackActivity {

    /**
     * 初始化联动变量
     */
    //region 初始化联动变量
    private boolean isVisit = false;//是否已打开签到页面
    private boolean isResumeOk = false;//是否进入初始化

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns true when no active line (Status 1) is scheduled for today's weekday; in that case
     * it also shows a message and finishes the given activity when one is passed.
     */
    public static boolean isFinish(BaseActivity baseActivity) {
        if (DatabaseHelper.getInstance().getCountToUser("Line", "Status = 1 and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%'") == 0) {
            //当前账号没有绑定线路
            if (baseActivity != null){
                baseActivity.showMakeText("当前账号没有绑定线路,无法操作,请到后台[员工信息]设置!");
                baseActivity.finish();
            }
            return true;
        }
        return false;
    }

    //初始化商务/出货仓库
    protected String visitID;//当前签到ID
    protected String clientID;//当前顾客ID
    protected String lineID;//当前线路ID
    protected String sellWarehouseID;//当前出货仓库
    protected String salesWarehouseID;//当前商务仓库
    protected String code;

    @Override
    protected void onResume() {
        super.onResume();
        //region 初始化必要变量
        if (getApp().getVisitID().length() != 0 &&
                getApp().getClientID().length() != 0 &&
                getApp().getLineID().length() != 0 &&
                DatabaseHelper.getInstance().getCountToUser("Line", "DLinID = " + DatabaseUtils.sqlEscapeString(getApp().getLineID()) + " and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%'") != 0) {
            // Keeps the IDs from being reloaded on every resume, such as returning from a child
            // screen. The else branch resets it, so a later valid resume loads them again.
            if (!isResumeOk) {//防止重启
                isResumeOk = true;
                isVisit = false;

                visitID = getApp().getVisitID();//当前签到ID
                clientID = getApp().getClientID();//当前顾客ID
                lineID = getApp().getLineID();//当前线路ID

                // The count check above used the same line and weekday condition, so get(0) finds
                // a row here.
                HashMap<String, String> id = DatabaseHelper.getInstance().getListToUser("select SellOWarID,SalesOWarID from Line where DLinID = " + DatabaseUtils.sqlEscapeString(lineID) + " and DaysOfWeek like '%" + DateTimeHelper.getDayOfWeek() + "%';").get(0);
                sellWarehouseID = id.get("SellOWarID");//当前出货仓库
                salesWarehouseID = id.get("SalesOWarID");//当前商务仓库

                onResumeOk();
            }
        } else {
            isResumeOk = false;
            // The first failed resume opens VisitActivity. If the user comes back still without a
            // visit, the second failed resume closes this screen.
            if (!isVisit) {
                isVisit = true;
                String that = this.thisActivityTitle;
                Intent intent = new Intent(getApplicationContext(), VisitActivity.class);
                intent.putExtra("isShowVisitOkMsg", false);
                intent.putExtra("thatActivity", that);
                startActivity(intent);
            } else {
                this.finish();
            }
        }
        //endregion
    }

    /**
     * 初始化完成
     */
    protected void onResumeOk() {
    }
    //endregion
}
