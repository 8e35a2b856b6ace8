/*
 * Shows one of the user's books with its cover, name, author, star rating and comment, lets the
 * user edit the rating and comment, and sends them to the server with a PUT request. initData
 * copies the launching intent's extras into fields, initUI fills the views from them, initListener
 * builds one shared click listener, and boundListener attaches it to the confirm button and the
 * five star boxes. On a successful save, the new rate and comment are written back into the same
 * intent and returned with BookDetailsActivity.UPDATE after a two-second delay. The confirm button
 * stays unclickable from submit until the request ends.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.ChangeBookInformationModel;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;

/**
 * 修改书籍评论界面
 */
public class ChangeBookCommentActivity extends BaseActivity{
    private ImageView changebook_iv_bookcover;
    private TextView changebook_tv_bookname;
    private TextView changebook_tv_author;
    private CheckBox changebook_cb_grade1;
    private CheckBox changebook_cb_grade2;
    private CheckBox changebook_cb_grade3;
    private CheckBox changebook_cb_grade4;
    private CheckBox changebook_cb_grade5;
    private EditText changebook_ed_comment;
    private Button changebook_btn_confirm;
    /**
     * Kept as a field because the success callback reuses this launching intent as the result
     * intent, so the caller also gets back the extras it passed in.
     */
    Intent intent;
    private String comment;
    /**
     * Initial star count from the caller; it only pre-checks boxes, while the submitted grade is
     * read back from the boxes themselves.
     */
    private int rate;
    private boolean ismybook=false;
    private View.OnClickListener clickListener;

    private String seq;
    private String bookname;
    private String bookauthor;

    @Override
    public void initData() {
        intent = getIntent();
        seq= intent.getStringExtra("seq");
        bookname= intent.getStringExtra("bookname");
        bookauthor= intent.getStringExtra("bookauthor");
        comment= intent.getStringExtra("comment");
        ismybook=intent.getBooleanExtra("ismybook",false);
        rate= intent.getIntExtra("rate",0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_changebook;
    }

    @Override
    public void initUI() {
        changebook_iv_bookcover= (ImageView) findViewById(R.id.changebook_iv_bookcover);
        changebook_tv_bookname= (TextView) findViewById(R.id.changebook_tv_bookname);
        changebook_tv_author= (TextView) findViewById(R.id.changebook_tv_author);
        changebook_cb_grade1= (CheckBox) findViewById(R.id.changebook_cb_grade1);
        changebook_cb_grade2= (CheckBox) findViewById(R.id.changebook_cb_grade2);
        changebook_cb_grade3= (CheckBox) findViewById(R.id.changebook_cb_grade3);
        changebook_cb_grade4= (CheckBox) findViewById(R.id.changebook_cb_grade4);
        changebook_cb_grade5= (CheckBox) findViewById(R.id.changebook_cb_grade5);
        changebook_ed_comment= (EditText) findViewById(R.id.changebook_ed_comment);
        changebook_btn_confirm= (Button) findViewById(R.id.changebook_btn_confirm);
        changebook_iv_bookcover= (ImageView) findViewById(R.id.changebook_iv_bookcover);

        //显示书籍封面
        MyImageLoader.displayNormal(ServerUrl.RootUrl + "UserBook/"+seq+"/Cover",changebook_iv_bookcover);
        changebook_tv_bookname.setText(bookname);
        changebook_tv_author.setText(bookauthor);
        // Checks the first rate boxes so the stars fill from the left, e.g. rate 3 checks boxes 1
        // to 3; a rate outside 1 to 5, including the default 0, checks none.
        if(rate==1){
            changebook_cb_grade1.setChecked(true);
        }else if(rate==2){
            changebook_cb_grade1.setChecked(true);
            changebook_cb_grade2.setChecked(true);
        }else if(rate==3){
            changebook_cb_grade1.setChecked(true);
            changebook_cb_grade2.setChecked(true);
            changebook_cb_grade3.setChecked(true);
        }else if(rate==4){
            changebook_cb_grade1.setChecked(true);
            changebook_cb_grade2.setChecked(true);
            changebook_cb_grade3.setChecked(true);
            changebook_cb_grade4.setChecked(true);
        }else if(rate==5){
            changebook_cb_grade1.setChecked(true);
            changebook_cb_grade2.setChecked(true);
            changebook_cb_grade3.setChecked(true);
            changebook_cb_grade4.setChecked(true);
            changebook_cb_grade5.setChecked(true);
        }
        changebook_ed_comment.setText(comment);

    }

    @Override
    public void initListener() {
        clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.changebook_btn_confirm:
                        // This local shadows the comment field, so the field keeps the value the
                        // caller passed in.
                        String comment=changebook_ed_comment.getText().toString();
                        // Validation stops at the first failure: with no star checked, only the
                        // rating message is shown and the comment is not examined.
                        if(!changebook_cb_grade1.isChecked()&&!changebook_cb_grade2.isChecked()
                                &&!changebook_cb_grade3.isChecked()&&!changebook_cb_grade4.isChecked()
                                &&!changebook_cb_grade5.isChecked()){
                            ToastAlert("没有进行评分");
                            break;
                        }
                        if (comment.isEmpty()){
                            ToastAlert("点评不能为空");
                        }else {
                            // Disabled here so repeated taps cannot send several PUTs; onError,
                            // onFail and the delayed success action turn it back on.
                            changebook_btn_confirm.setClickable(false);
                            ChangeBookInformationModel changeBookInformationModel=new ChangeBookInformationModel();
                            // The grade is the highest checked box, tested from 5 down; because
                            // the star handlers keep the checked boxes contiguous from box 1, this
                            // equals the number of checked boxes, e.g. boxes 1 to 3 give 3.
                            int grade=0;
                            if(changebook_cb_grade5.isChecked()){
                                grade=5;
                            }else if(changebook_cb_grade4.isChecked()){
                                grade=4;
                            }else if(changebook_cb_grade3.isChecked()){
                                grade=3;
                            }else if(changebook_cb_grade2.isChecked()){
                                grade=2;
                            }else if(changebook_cb_grade1.isChecked()){
                                grade=1;
                            }
                            changeBookInformationModel.setComment(comment);
                            changeBookInformationModel.setRate(grade);
                            ChangeBookInformation(changeBookInformationModel);
                        }
                        break;
                    // A tap on any star resets the whole row to that star count, overriding
                    // whatever the box's own toggle did.
                    case R.id.changebook_cb_grade1:
                        setCheckedFalse(1);
                        break;
                    case R.id.changebook_cb_grade2:
                        setCheckedFalse(2);
                        break;
                    case R.id.changebook_cb_grade3:
                        setCheckedFalse(3);
                        break;
                    case R.id.changebook_cb_grade4:
                        setCheckedFalse(4);
                        break;
                    case R.id.changebook_cb_grade5:
                        setCheckedFalse(5);
                        break;
                }
            }
        };
    }

    @Override
    public void boundListener() {
        changebook_btn_confirm.setOnClickListener(clickListener);
        changebook_cb_grade1.setOnClickListener(clickListener);
        changebook_cb_grade2.setOnClickListener(clickListener);
        changebook_cb_grade3.setOnClickListener(clickListener);
        changebook_cb_grade4.setOnClickListener(clickListener);
        changebook_cb_grade5.setOnClickListener(clickListener);
    }

    /**
     * Checks the first i boxes and unchecks the rest, so i=2 leaves boxes 1 and 2 checked and 3 to
     * 5 unchecked; i of 5 or more checks all, and 0 or less unchecks all.
     */
    private void setCheckedFalse(int i){
        CheckBox[] checkBox=new CheckBox[]{changebook_cb_grade1, changebook_cb_grade2, changebook_cb_grade3, changebook_cb_grade4,changebook_cb_grade5};
        for (int j=0;j<5;j++){
            if(j<i){
                checkBox[j].setChecked(true);
            }else {
                checkBox[j].setChecked(false);
            }
        }
    }

    /**
     * 修改书籍信息
     * @param changeBookInformationModel
     */
    private  void ChangeBookInformation(ChangeBookInformationModel changeBookInformationModel){
        //转换json字符串提交后台
        String changeBookInformation=gson.toJson(changeBookInformationModel);
        // The target is RootUrl plus the stored user token plus "/UserBook/" plus seq, and the
        // body is the Gson JSON of the comment and grade.
        VolleyRequest.RequestPut(this,ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBook/"+seq,"changeBookInformation",changeBookInformation,new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener){
            @Override
            public void onSuccess(String result,String json) {

            }

            @Override
            public void onError(VolleyError volleyError) {
                // Re-enabling lets the user retry after a network or server error.
                changebook_btn_confirm.setClickable(true);
            }

            @Override
            public void onFail() {
                changebook_btn_confirm.setClickable(true);
            }

            @Override
            public void onSuccessNull() {
                // This callback is where the save counts as done; the toast shows at once and the
                // rest waits.
                ToastInfo("修改书籍成功");
                // A Handler created this way is tied to the current thread's looper, so the
                // runnable runs there 2000 ms later.
                Handler mHandler = new Handler();
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        changebook_btn_confirm.setClickable(true);
                        // The grade is recomputed from the boxes rather than taken from the
                        // submitted model, using the same highest-checked-box rule as on submit.
                        int grade=0;
                        if(changebook_cb_grade5.isChecked()){
                            grade=5;
                        }else if(changebook_cb_grade4.isChecked()){
                            grade=4;
                        }else if(changebook_cb_grade3.isChecked()){
                            grade=3;
                        }else if(changebook_cb_grade2.isChecked()){
                            grade=2;
                        }else if(changebook_cb_grade1.isChecked()){
                            grade=1;
                        }
                        Log.i("woyaokk","得分："+grade);
                        intent.putExtra("rate",grade);
                        intent.putExtra("comment",changebook_ed_comment.getText().toString());
                        // The caller receives the updated rate and comment, plus its original
                        // extras, under result code BookDetailsActivity.UPDATE.
                        setResult(BookDetailsActivity.UPDATE,intent);
                        StackManager.removeActivity(1);
                    }
                };
                mHandler.postDelayed(action, 2000);//2秒后
            }
        });
    }
}
