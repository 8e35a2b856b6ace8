/*
 * Lets the user add a book with a star rating and a written review, then posts it to the server.
 * An int extra selects the mode. When it is 1, the user types the name and author and supplies a
 * cover photo through CameraUtils. Otherwise the name, author and cover come from the extras and
 * the server. initUI reads the mode, so it depends on initData having set it first. The confirm
 * click validates the input, builds an UploadBookModel and hands it to AddBook. In mode 1 a
 * successful post is followed by a multipart cover upload keyed by the returned seq, and the
 * static CameraUtils.PHOTOSELECTMODEL path carries the chosen cover from onActivityResult to that
 * upload.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.bean.UploadBookBean;
import com.mitalin.nearby.bean.UploadBookModel;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.MyLog;
import com.mitalin.nearby.commonutils.ProgressDialogUtils;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.staticData.StackManager;
import com.mitalin.nearby.staticData.ServerUrl;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wanglun.photoselect.CameraUtils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 添加书籍界面
 **/
public class AddBookActivity extends BaseActivity {
    private ImageView addbook_iv_bookcover;
    private TextView addbook_tv_bookname;
    private EditText addbook_ed_bookname;
    private TextView addbook_tv_author;
    private EditText addbook_ed_author;
    /**
     * The five boxes act as a star scale: setCheckedFalse keeps them filled from the first box up
     * to the clicked one.
     */
    private CheckBox addbook_cb_grade1;
    private CheckBox addbook_cb_grade2;
    private CheckBox addbook_cb_grade3;
    private CheckBox addbook_cb_grade4;
    private CheckBox addbook_cb_grade5;
    private EditText addbook_ed_comment;
    private Button addbook_btn_confirm;

    // listeners
    private View.OnClickListener clickListener;
    // params
    private int addbookway;
    private String name;
    private String author;
    /**
     * Server sequence of an existing book; it is used to fetch that book's cover and is sent in
     * the non-photo upload model.
     */
    private String yzBookSeq;
    /**
     * May be null or empty; in photo mode it is sent only when non-empty.
     */
    private String isbn;
    // network
    private AsyncHttpClient client=new AsyncHttpClient();

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which takes the non-photo path everywhere the
        // mode is tested.
        addbookway = intent.getIntExtra("addbookway", 0);
        name = intent.getStringExtra("name");
        author = intent.getStringExtra("author");
        yzBookSeq = intent.getStringExtra("yzBookSeq");
        isbn = intent.getStringExtra("isbn");
        if (addbookway == 1) {
            // In photo mode the cover capture starts at once; its result comes back through
            // onActivityResult.
            CameraUtils.takePhone(this);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_addbook;
    }

    @Override
    public void initUI() {
        addbook_iv_bookcover = (ImageView) findViewById(R.id.addbook_iv_bookcover);
        if (addbookway != 1) {
            // Only a book already known by yzBookSeq has a server cover to show; in photo mode the
            // cover appears after capture.
            MyImageLoader.displayNormal(ServerUrl.RootUrl + "Book/CoverImg/" + yzBookSeq, addbook_iv_bookcover);
        }
        addbook_tv_bookname = (TextView) findViewById(R.id.addbook_tv_bookname);
        addbook_ed_bookname = (EditText) findViewById(R.id.addbook_ed_bookname);
        // Photo mode shows editable fields; otherwise the passed name is shown read-only.
        if (addbookway == 1) {
            addbook_tv_bookname.setVisibility(View.INVISIBLE);
            addbook_ed_bookname.setVisibility(View.VISIBLE);
        } else {
            addbook_tv_bookname.setVisibility(View.VISIBLE);
            addbook_ed_bookname.setVisibility(View.INVISIBLE);
            addbook_tv_bookname.setText(name);
        }
        addbook_tv_author = (TextView) findViewById(R.id.addbook_tv_author);
        addbook_ed_author = (EditText) findViewById(R.id.addbook_ed_author);
        if (addbookway == 1) {
            addbook_tv_author.setVisibility(View.INVISIBLE);
            addbook_ed_author.setVisibility(View.VISIBLE);
        } else {
            addbook_tv_author.setVisibility(View.VISIBLE);
            // GONE here, unlike INVISIBLE for the name field, so the hidden author edit box takes
            // no layout space.
            addbook_ed_author.setVisibility(View.GONE);
            addbook_tv_author.setText(author);
        }
        addbook_cb_grade1 = (CheckBox) findViewById(R.id.addbook_cb_grade1);
        addbook_cb_grade2 = (CheckBox) findViewById(R.id.addbook_cb_grade2);
        addbook_cb_grade3 = (CheckBox) findViewById(R.id.addbook_cb_grade3);
        addbook_cb_grade4 = (CheckBox) findViewById(R.id.addbook_cb_grade4);
        addbook_cb_grade5 = (CheckBox) findViewById(R.id.addbook_cb_grade5);
        addbook_ed_comment = (EditText) findViewById(R.id.addbook_ed_comment);
        addbook_btn_confirm = (Button) findViewById(R.id.addbook_btn_confirm);
    }

    @Override
    public void initListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    // Any star click reshapes the whole scale; for example, clicking the third box
                    // leaves boxes 1 to 3 checked and boxes 4 and 5 cleared.
                    case R.id.addbook_cb_grade1:
                        setCheckedFalse(1);
                        break;
                    case R.id.addbook_cb_grade2:
                        setCheckedFalse(2);
                        break;
                    case R.id.addbook_cb_grade3:
                        setCheckedFalse(3);
                        break;
                    case R.id.addbook_cb_grade4:
                        setCheckedFalse(4);
                        break;
                    case R.id.addbook_cb_grade5:
                        setCheckedFalse(5);
                        break;
                    case R.id.addbook_btn_confirm:
                        String comment = addbook_ed_comment.getText().toString();
                        // Name and author are only checked in photo mode, since otherwise they
                        // come from the intent and cannot be edited.
                        if (addbookway == 1) {
                            String bookname = addbook_ed_bookname.getText().toString();
                            String author = addbook_ed_author.getText().toString();
                            // Limits are name 1 to 70 characters and author 1 to 30; each break
                            // ends the click without uploading.
                            if (bookname.isEmpty()) {
                                ToastAlert("书名不能为空");
                                break;
                            } else if (bookname.length() > 70) {
                                ToastAlert("书名不能超过70这个字符");
                                break;
                            }
                            if (author.isEmpty()) {
                                ToastAlert("作者不能为空");
                                break;
                            } else if (author.length() > 30) {
                                ToastAlert("作者名称不能超过30个字符");
                                break;
                            }
                        }
                        // Because setCheckedFalse always leaves the clicked box checked, this
                        // fails only if no star was ever clicked.
                        if (!addbook_cb_grade1.isChecked() && !addbook_cb_grade2.isChecked() && !addbook_cb_grade3.isChecked()
                                && !addbook_cb_grade4.isChecked() && !addbook_cb_grade5.isChecked()) {
                            ToastAlert("没有进行评分");
                            break;
                        }
                        if (comment.isEmpty()) {
                            ToastAlert("点评不能为空");
                            break;
                        }
                        // Lengths count Java chars, so a 30-char review passes while 29 or 201
                        // chars fail.
                        if (comment.length() < 30 || comment.length() > 200) {
                            ToastCustom("点评不能小于30字且不能大于200字");
                            break;
                        }
                        // Blocking further clicks prevents duplicate uploads; each callback path
                        // in AddBook makes the button clickable again.
                        addbook_btn_confirm.setClickable(false);
                        ProgressDialogUtils.showProgressDialog(AddBookActivity.this, "正在上传书籍");
                        String NAME;
                        String AUTHOR;
                        Integer RATE = 0;
                        UploadBookModel uploadBookModel;
                        if (addbookway == 1) {
                            {
                                NAME = addbook_ed_bookname.getText().toString();
                                AUTHOR = addbook_ed_author.getText().toString();
                            }
                        } else {
                            {
                                NAME = name;
                                AUTHOR = author;
                            }
                        }
                        // The highest checked box wins, so with boxes 1 to 4 checked RATE is 4.
                        // RATE stays 0 only if none is checked, which the earlier check rules out.
                        if (addbook_cb_grade5.isChecked()) {
                            RATE = 5;
                        } else if (addbook_cb_grade4.isChecked()) {
                            RATE = 4;
                        } else if (addbook_cb_grade3.isChecked()) {
                            RATE = 3;
                        } else if (addbook_cb_grade2.isChecked()) {
                            RATE = 2;
                        } else if (addbook_cb_grade1.isChecked()) {
                            RATE = 1;
                        }
                        // The constructor varies by mode. Photo mode adds isbn only when it is
                        // non-empty and tags the model with "1", while the other mode also sends
                        // yzBookSeq and tags it with "2".
                        if (addbookway == 1) {
                            if (isbn != null && !isbn.isEmpty()) {
                                uploadBookModel = new UploadBookModel(NAME, AUTHOR, RATE, comment, isbn, "1");
                            } else {
                                uploadBookModel = new UploadBookModel(NAME, AUTHOR, RATE, comment, "1");
                            }
                        } else {
                            uploadBookModel = new UploadBookModel(NAME, AUTHOR, RATE, comment, yzBookSeq, isbn,"2");
                        }
                        AddBook(uploadBookModel);//用post方法上传书籍数据
                        break;
                }
            }
        };
    }

    @Override
    public void boundListener() {
        addbook_btn_confirm.setOnClickListener(clickListener);
        addbook_cb_grade1.setOnClickListener(clickListener);
        addbook_cb_grade2.setOnClickListener(clickListener);
        addbook_cb_grade3.setOnClickListener(clickListener);
        addbook_cb_grade4.setOnClickListener(clickListener);
        addbook_cb_grade5.setOnClickListener(clickListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hiding here keeps the progress dialog from outliving the visible screen when the user
        // leaves mid-upload.
        ProgressDialogUtils.hideProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, whatever the request code, drops a stack entry and
        // returns to SelectWayAddBookActivity.
        if (resultCode != RESULT_OK) {
            StackManager.removeActivity(1);
            MyIntent(SelectWayAddBookActivity.class);
        } else
            switch (requestCode) {
                case 1:
                    if (CameraUtils.isSdcardExisting()) {
                        CameraUtils.resizeImageRec(this, CameraUtils.getImageUri());
                    } else {
                        ToastInfo("未找到存储卡，无法存储照片");
                    }
                    break;
                case 2:
                    if (data != null) {
                        CameraUtils.showResizeImage(this, data);
                        MyImageLoader.displayNormal("file://" + CameraUtils.PHOTOSELECTMODEL, addbook_iv_bookcover);
                    } else {
                        ToastInfo("图片获取失败");
                    }
                    break;
                case 3:
                    if(CameraUtils.isSdcardExisting()){
                        // Request code 3 resizes the URI carried in data rather than the camera
                        // URI used for code 1.
                        CameraUtils.resizeImageRec(this,data.getData());
                    }else{
                        ToastInfo("未找到存储卡，无法存储照片");
                    }
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // PHOTOSELECTMODEL is static, so clearing it keeps a later instance from finding this
        // cover and uploading it.
        CameraUtils.PHOTOSELECTMODEL = null;

    }

    private void setCheckedFalse(int count) {
        // count is 1-based: a count of 3 checks indices 0 to 2 and clears 3 and 4. A count of 0
        // would clear all boxes, and any count above 4 checks all of them.
        CheckBox[] checkBox = {addbook_cb_grade1, addbook_cb_grade2, addbook_cb_grade3
                , addbook_cb_grade4, addbook_cb_grade5};
        for (int i = 0; i < 5; i++) {
            if (i < count) {
                checkBox[i].setChecked(true);
            } else {
                checkBox[i].setChecked(false);
            }
        }
    }

    /**
     * 将用户上传的书籍传到服务器
     *
     * @param uploadBookModel
     */
    private void AddBook(UploadBookModel uploadBookModel) {
        // gson is inherited from BaseActivity and serializes the whole model as the POST body.
        String uploadBook = gson.toJson(uploadBookModel);
        // The request URL embeds the stored userToken, and "uploadBook" is the tag handed to
        // VolleyRequest.
        VolleyRequest.RequestPost(this, ServerUrl.RootUrl + "/" + GetDataFromSharePreference("userToken") + "/UserBook", "uploadBook", uploadBook, new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {
                UploadBookBean uploadBookBean = gson.fromJson(result, UploadBookBean.class);
                MyLog.e("uploadBookBean", uploadBookBean.toString());
                // The seq returned for the new book identifies it in the cover upload URL.
                final String seq = uploadBookBean.getSeq();
                if(addbookway==1){
                    // The cover goes as a separate multipart request after the book data has been
                    // posted, so a missing photo is reported only here, once that post has already
                    // succeeded.
                    if(CameraUtils.PHOTOSELECTMODEL!=null){
                        RequestParams params=new RequestParams();
                        File file=new File(CameraUtils.PHOTOSELECTMODEL);
                        try{
                            params.put("attach",file);
                        }catch (FileNotFoundException e){
                            e.printStackTrace();
                        }
                        client.post(AddBookActivity.this, ServerUrl.RootUrl + GetDataFromSharePreference("userToken") + "/UserBook/" +seq + "/Cover",params,new FileAsyncHttpResponseHandler(AddBookActivity.this) {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, File file) {
                                ToastInfo("封面上传成功");
                                // These are the same finishing steps as the non-photo branch: drop
                                // stack entries, open MainActivity with selectway 4, release the
                                // dialog, the button and the static cover path, then close.
                                StackManager.removeActivity(2);
                                Intent intent = new Intent(AddBookActivity.this, MainActivity.class);
                                intent.putExtra("selectway", 4);
                                startActivity(intent);
                                ProgressDialogUtils.hideProgressDialog();
                                addbook_btn_confirm.setClickable(true);
                                CameraUtils.PHOTOSELECTMODEL = null;
                                finish();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                ToastInfo("封面上传失败");
                                ProgressDialogUtils.hideProgressDialog();
                                addbook_btn_confirm.setClickable(true);
                            }
                        });
                }else{
                        ToastInfo("请上传封面");
                        ProgressDialogUtils.hideProgressDialog();
                        addbook_btn_confirm.setClickable(true);
                    }
                }else{
                    // Without a cover step, the flow ends as soon as the book data is posted.
                    StackManager.removeActivity(2);
                    Intent intent = new Intent(AddBookActivity.this, MainActivity.class);
                    intent.putExtra("selectway", 4);
                    startActivity(intent);
                    ProgressDialogUtils.hideProgressDialog();
                    addbook_btn_confirm.setClickable(true);
                    CameraUtils.PHOTOSELECTMODEL = null;
                    finish();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Each of these callbacks only hides the dialog and re-enables confirm, leaving
                // the entered data in place for another attempt.
                ProgressDialogUtils.hideProgressDialog();
                addbook_btn_confirm.setClickable(true);
            }

            @Override
            public void onFail() {
                ProgressDialogUtils.hideProgressDialog();
                addbook_btn_confirm.setClickable(true);
            }

            @Override
            public void onSuccessNull() {
                ProgressDialogUtils.hideProgressDialog();
                addbook_btn_confirm.setClickable(true);
            }
        });
    }
}
