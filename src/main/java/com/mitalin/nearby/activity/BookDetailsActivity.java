/*
 * Shows one uploaded book: its cover, name, author, star rating, the uploader's review and like
 * count, plus a paged list of comments. initData reads the book seq from the launching intent and
 * builds the adapter over the comment list. initUI binds the views and starts the detail request
 * and the first comment page, and it depends on seq and the adapter, so initData must run first.
 * Click handlers toggle the review length, like or unlike with an immediate count change that is
 * undone on failure, and open the edit or comment screens. onActivityResult merges what those
 * screens send back. Each pull-to-refresh appends the next comment page.
 */
package com.mitalin.nearby.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mitalin.nearby.BaseActivity;
import com.mitalin.nearby.R;
import com.mitalin.nearby.adapter.BookDetailsAdapter;
import com.mitalin.nearby.bean.BaseBean;
import com.mitalin.nearby.bean.BaseListBean;
import com.mitalin.nearby.bean.BookDetailsBean;
import com.mitalin.nearby.bean.CommentInformationBean;
import com.mitalin.nearby.bean.LikeBookModel;
import com.mitalin.nearby.commonutils.MyCommentUtils;
import com.mitalin.nearby.commonutils.MyImageLoader;
import com.mitalin.nearby.commonutils.VolleyRequest;
import com.mitalin.nearby.myinterface.VolleyInterface;
import com.mitalin.nearby.view.NestListView;
import com.mitalin.nearby.staticData.ServerUrl;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;

/**
 * Screen for one book's details and comments, loaded from the server by the book seq received in
 * the intent.
 */
public class BookDetailsActivity extends BaseActivity {


    //定义评论和修改的标识
    public static final int COMMENT = 1;
    /**
     * Request code for the edit screen; onActivityResult treats a result code of 2 as an edited
     * review and rating.
     */
    public static final int UPDATE = 2;


    //保存图书唯一标识
    private String seq;

    //保存图书评论的两种信息
    private String commentAll = "";
    /**
     * commentAll holds the full review, and commentPart holds its first 90 characters; the
     * look-all toggle switches the description between the two.
     */
    private String commentPart = "";

    //保存上传图书的用户信息
    private String uploadUserSeq = "";
    /**
     * Filled from the detail response; uploadUserSeq is compared with the stored userId to decide
     * whether the edit button shows and whether tapping the avatar opens a profile.
     */
    private String username = "";


    //保存图书评论页数
    private int page = 1;


    //定义所有的UI变量
    private PullToRefreshScrollView bookdetails_scroll;
    private ImageView bookdetails_iv_cover;
    private TextView bookdetails_tv_bookname;
    private TextView bookdetails_tv_bookauthor;
    private ImageView bookdetails_iv_commenterhead;
    private TextView bookdetails_tv_commentername;
    /**
     * The five checkboxes display the rating: a rating of n checks stars 1 through n.
     */
    private CheckBox bookdetails_iv_star1;
    private CheckBox bookdetails_iv_star2;
    private CheckBox bookdetails_iv_star3;
    private CheckBox bookdetails_iv_star4;
    private CheckBox bookdetails_iv_star5;
    private TextView bookdetails_tv_describe;
    private LinearLayout bookdetails_ll_lookall;
    private TextView bookdetails_tv_lookall;
    private TextView bookdetails_iv_lookall;
    private TextView bookdetails_tv_good;
    private TextView bookdetails_tv_isgood;
    private TextView bookdetails_tv_time;
    /**
     * Comment list shown inside the pull-to-refresh scroll view; its rows come from
     * bookDetailsAdapter.
     */
    private NestListView bookdetails_lv_comment;
    private LinearLayout bookdetails_ll_good;
    private LinearLayout bookdetails_ll_comment;
    private TextView bookdetails_tv_edit;

    //点击和下拉刷新的监听
    private View.OnClickListener clickListener;
    /**
     * Fires on a pull gesture and loads the next page of comments.
     */
    private PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener;

    //定义当前展示模块的Adapter
    private BookDetailsAdapter bookDetailsAdapter;

    //保存所有评论的数据
    private ArrayList<CommentInformationBean> commentInformationBeans;


    @Override
    public void initData() {

        // The adapter reads this same list, so code that adds items here only has to call
        // notifyDataSetChanged to update the screen.
        commentInformationBeans = new ArrayList<>();

        bookDetailsAdapter = new BookDetailsAdapter(this, commentInformationBeans);

        Intent intent = getIntent();
        // seq identifies the book in every request URL and in every extra passed to other screens.
        seq = intent.getStringExtra("seq");

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookdetails;
    }

    @Override
    public void initUI() {

        //初始化所有UI
        bookdetails_scroll = (PullToRefreshScrollView) this.findViewById(R.id.bookdetails_scroll);
        bookdetails_scroll.requestFocus();
        bookdetails_scroll.setFocusable(true);
        bookdetails_scroll.setFocusableInTouchMode(true);

        bookdetails_iv_cover = (ImageView) this.findViewById(R.id.bookdetails_iv_cover);
        bookdetails_tv_bookname = (TextView) this.findViewById(R.id.bookdetails_tv_bookname);
        bookdetails_tv_bookauthor = (TextView) this.findViewById(R.id.bookdetails_tv_bookauthor);
        bookdetails_iv_star1 = (CheckBox) this.findViewById(R.id.bookdetails_iv_star1);
        bookdetails_iv_star2 = (CheckBox) this.findViewById(R.id.bookdetails_iv_star2);
        bookdetails_iv_star3 = (CheckBox) this.findViewById(R.id.bookdetails_iv_star3);
        bookdetails_iv_star4 = (CheckBox) this.findViewById(R.id.bookdetails_iv_star4);
        bookdetails_iv_star5 = (CheckBox) this.findViewById(R.id.bookdetails_iv_star5);
        bookdetails_tv_time = (TextView) this.findViewById(R.id.bookdetails_tv_time);
        bookdetails_tv_commentername = (TextView) this.findViewById(R.id.bookdetails_tv_commentername);
        bookdetails_iv_commenterhead = (ImageView) this.findViewById(R.id.bookdetails_iv_commenterhead);
        bookdetails_tv_describe = (TextView) this.findViewById(R.id.bookdetails_tv_describe);
        bookdetails_ll_lookall = (LinearLayout) this.findViewById(R.id.bookdetails_ll_lookall);
        bookdetails_tv_lookall = (TextView) this.findViewById(R.id.bookdetails_tv_lookall);
        bookdetails_iv_lookall = (TextView) this.findViewById(R.id.bookdetails_iv_lookall);
        bookdetails_tv_good = (TextView) this.findViewById(R.id.bookdetails_tv_good);
        bookdetails_tv_edit = (TextView) this.findViewById(R.id.bookdetails_tv_edit);
        // Hidden until the detail response shows that the current user uploaded this book.
        bookdetails_tv_edit.setVisibility(View.GONE);

        bookdetails_lv_comment = (NestListView) this.findViewById(R.id.bookdetails_lv_comment);
        // Attached while the list is still empty; comments appear as QueryBookComments fills
        // commentInformationBeans.
        bookdetails_lv_comment.setAdapter(bookDetailsAdapter);

        bookdetails_ll_good = (LinearLayout) this.findViewById(R.id.bookdetails_ll_good);
        bookdetails_tv_isgood = (TextView) this.findViewById(R.id.bookdetails_tv_isgood);
        bookdetails_ll_comment = (LinearLayout) this.findViewById(R.id.bookdetails_ll_comment);


        // The cover URL uses only the root, the book seq and /Cover, with no user token, unlike
        // the detail request.
        MyImageLoader.displayNormal(ServerUrl.RootUrl + "UserBook/" + seq + "/Cover", bookdetails_iv_cover);

        //访问内容
        QueryUserBooksDetails();

        // Starts at page 1; the page field is incremented only after a successful load, so later
        // pulls continue from there.
        QueryBookComments(page);


    }

    @Override
    public void initListener() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single listener serves all clickable views and branches on the view id.
                int id = v.getId();
                switch (id){
                    case R.id.bookdetails_tv_edit:
                        String bookname = bookdetails_tv_bookname.getText().toString();
                        String bookauthor = bookdetails_tv_bookauthor.getText().toString();

                        Intent UpdateIntent = new Intent(BookDetailsActivity.this, ChangeBookCommentActivity.class);
                        UpdateIntent.putExtra("seq", seq);
                        UpdateIntent.putExtra("bookname", bookname);
                        UpdateIntent.putExtra("bookauthor", bookauthor);
                        UpdateIntent.putExtra("comment", commentAll);
                        // The rating passed to the editor is the highest checked star, tested from
                        // 5 down. For example, stars 1 to 3 checked gives 3, and no stars checked
                        // gives 0.
                        int rate = 0;
                        if (bookdetails_iv_star5.isChecked() == true){
                            rate = 5;
                        }else if (bookdetails_iv_star4.isChecked() == true){
                            rate = 4;
                        }else if (bookdetails_iv_star3.isChecked() == true){
                            rate = 3;
                        }else if (bookdetails_iv_star2.isChecked() == true){
                            rate = 2;
                        }else if (bookdetails_iv_star1.isChecked() == true){
                            rate = 1;
                        }

                        UpdateIntent.putExtra("rate",rate);

                        // Opens the editor with request code UPDATE; the edited values come back
                        // in onActivityResult.
                        startActivityForResult(UpdateIntent, UPDATE);

                        break;
                    case R.id.bookdetails_ll_lookall:

                        // The label text itself stores the toggle state: "查看全部" means the short
                        // text is showing, so a tap expands it to commentAll and changes the label
                        // to "收起".
                        if (bookdetails_tv_lookall.getText().toString().equals("查看全部")){
                            bookdetails_tv_describe.setText(commentAll);
                            bookdetails_tv_lookall.setText("收起");
                            bookdetails_iv_lookall.setBackgroundResource(R.drawable.select_detail_up);
                        }else {
                            bookdetails_tv_describe.setText(commentPart);
                            bookdetails_tv_lookall.setText("查看全部");
                            bookdetails_iv_lookall.setBackgroundResource(R.drawable.select_detail);
                        }

                        break;
                    case R.id.bookdetails_ll_good:

                        String isgood = bookdetails_tv_isgood.getText().toString();
                        // Disabled so repeated taps cannot send overlapping requests; the like and
                        // unlike callbacks turn it back on.
                        bookdetails_ll_good.setClickable(false);

                        // If the label reads "赞", the count goes up right away, for example from
                        // "12" to "13", before the server replies. LikeBook subtracts 1 again on
                        // error or failure, and it switches the label to "已赞" only in
                        // onSuccessNull.
                        if (isgood.equals("赞")){
                            String number = bookdetails_tv_good.getText().toString();
                            int likenumber = MyCommentUtils.StringToInt(number)+1;
                            bookdetails_tv_good.setText(likenumber+"");

                            LikeBookModel likeBookModel = new LikeBookModel();
                            likeBookModel.setUserBookSeq(seq);
                            LikeBook(likeBookModel);

                        }else {
                            // Unlike path: the count drops by 1 at once, and DislikeBook adds the
                            // 1 back if the delete request fails.
                            String number = bookdetails_tv_good.getText().toString();
                            int likenumber = MyCommentUtils.StringToInt(number)-1;
                            bookdetails_tv_good.setText(likenumber+"");

                            DislikeBook();

                        }

                        break;
                    case R.id.bookdetails_iv_commenterhead:
                        // Tapping the avatar opens the uploader's home page only when the uploader
                        // is not the logged-in user.
                        if (!uploadUserSeq.equals(GetDataFromSharePreference("userId"))) {
                            Intent homeintent = new Intent(BookDetailsActivity.this, HomePagerActivity.class);
                            homeintent.putExtra("userSeq", uploadUserSeq);
                            homeintent.putExtra("userName", username);
                            startActivity(homeintent);
                        }

                        break;
                    case R.id.bookdetails_ll_comment:
                        Intent commentIntent = new Intent(BookDetailsActivity.this,CommentActivity.class);
                        commentIntent.putExtra("seq",seq);
                        // Result code COMMENT makes onActivityResult put the new comment at the
                        // top of the list.
                        startActivityForResult(commentIntent,COMMENT);
                        break;

                }

            }
        };

        onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Passes the current page field, which moves ahead after each successful load, so
                // every pull fetches and appends the following page.
                QueryBookComments(page);

            }
        };


    }

    @Override
    public void boundListener() {

        bookdetails_ll_lookall.setOnClickListener(clickListener);
        bookdetails_tv_edit.setOnClickListener(clickListener);
        bookdetails_ll_good.setOnClickListener(clickListener);
        bookdetails_ll_comment.setOnClickListener(clickListener);
        bookdetails_scroll.setOnRefreshListener(onRefreshListener);

        bookdetails_iv_commenterhead.setOnClickListener(clickListener);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode rather than requestCode, so the result code set by the returning
        // screen selects the branch.
        if (resultCode == COMMENT){
            // The new comment is built locally from the returned text and the stored user profile
            // and is not fetched again from the server.
            String comment = data.getStringExtra("comment");

            CommentInformationBean commentInformationBean = new CommentInformationBean();
            commentInformationBean.setContent(comment);
            // The current timestamp is stored as a string, matching the CreateTime format of
            // comments loaded from the server.
            commentInformationBean.setCreateTime(MyCommentUtils.NowTimeStamp()+"");
            commentInformationBean.setGender(GetDataFromSharePreference("userSex"));
            commentInformationBean.setUserBookSeq(seq);
            commentInformationBean.setUsername(GetDataFromSharePreference("userName"));
            commentInformationBean.setUserSeq(GetDataFromSharePreference("userId"));

            // Inserting at index 0 puts the newest comment first, ahead of the pages already
            // loaded.
            commentInformationBeans.add(0,commentInformationBean);
            bookDetailsAdapter.notifyDataSetChanged();
            bookdetails_scroll.onRefreshComplete();
        }else if (resultCode == UPDATE){
            String comment = data.getStringExtra("comment");
            commentAll = comment;
            // Recomputes the short form with the same 90-character cut as the initial load; for
            // example, a 120-character review keeps its first 90 characters in commentPart.
            if (commentAll.length() > 90){
                commentPart = commentAll.substring(0,90);
            }else {
                commentPart = commentAll;
            }
            // Shows the full edited text even though the look-all label is left unchanged.
            bookdetails_tv_describe.setText(comment);
            int rate = data.getIntExtra("rate",0);
            // All stars are cleared first so a lower rating takes effect; going from 4 to 2, stars
            // 3 and 4 end up unchecked.
            bookdetails_iv_star1.setChecked(false);
            bookdetails_iv_star2.setChecked(false);
            bookdetails_iv_star3.setChecked(false);
            bookdetails_iv_star4.setChecked(false);
            bookdetails_iv_star5.setChecked(false);
            if (rate == 5){
                bookdetails_iv_star1.setChecked(true);
                bookdetails_iv_star2.setChecked(true);
                bookdetails_iv_star3.setChecked(true);
                bookdetails_iv_star4.setChecked(true);
                bookdetails_iv_star5.setChecked(true);
            }else if (rate == 4){
                bookdetails_iv_star1.setChecked(true);
                bookdetails_iv_star2.setChecked(true);
                bookdetails_iv_star3.setChecked(true);
                bookdetails_iv_star4.setChecked(true);
            }else if (rate == 3){
                bookdetails_iv_star1.setChecked(true);
                bookdetails_iv_star2.setChecked(true);
                bookdetails_iv_star3.setChecked(true);
            }else if (rate == 2){
                bookdetails_iv_star1.setChecked(true);
                bookdetails_iv_star2.setChecked(true);
            }else if (rate == 1){
                bookdetails_iv_star1.setChecked(true);
            }


        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    //请求网络数据

    //获取图书信息
    private void QueryUserBooksDetails() {
        // The detail URL includes the stored user token, so the server can report whether this
        // user has liked the book.
        String url = ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBook/"+seq;
        VolleyRequest.RequestGet(this, url, "queryuserbookdetails", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {

                // The TypeToken keeps the generic type BaseBean<BookDetailsBean> so Gson can build
                // the nested data object.
                BaseBean<BookDetailsBean> bookDetailsBeanBaseBean = gson.fromJson(response, new TypeToken<BaseBean<BookDetailsBean>>() {
                }.getType());

                BookDetailsBean bookDetailsBean = bookDetailsBeanBaseBean.getData();
                String author = bookDetailsBean.getAuthor();
                String name = bookDetailsBean.getName();
                int rate = bookDetailsBean.getRate();
                String createTime = bookDetailsBean.getCreateTime();
                uploadUserSeq = bookDetailsBean.getUploadUserSeq();
                commentAll = bookDetailsBean.getComment();
                String isLike = bookDetailsBean.getIsLike();
                int likeCount = bookDetailsBean.getLikeCount();
                username = bookDetailsBean.getUsername();

                bookdetails_tv_bookname.setText(name);
                bookdetails_tv_bookauthor.setText(author);
                // An isLike value of "1" means the current user has already liked the book; any
                // other value shows the like-able label.
                if (isLike.equals("1")){
                    bookdetails_tv_isgood.setText("已赞");
                }else {
                    bookdetails_tv_isgood.setText("赞");
                }

                // Checks stars 1 through rate; a rate outside 1–5 changes none of them.
                if (rate == 5){
                    bookdetails_iv_star1.setChecked(true);
                    bookdetails_iv_star2.setChecked(true);
                    bookdetails_iv_star3.setChecked(true);
                    bookdetails_iv_star4.setChecked(true);
                    bookdetails_iv_star5.setChecked(true);
                }else if (rate == 4){
                    bookdetails_iv_star1.setChecked(true);
                    bookdetails_iv_star2.setChecked(true);
                    bookdetails_iv_star3.setChecked(true);
                    bookdetails_iv_star4.setChecked(true);
                }else if (rate == 3){
                    bookdetails_iv_star1.setChecked(true);
                    bookdetails_iv_star2.setChecked(true);
                    bookdetails_iv_star3.setChecked(true);
                }else if (rate == 2){
                    bookdetails_iv_star1.setChecked(true);
                    bookdetails_iv_star2.setChecked(true);
                }else if (rate == 1){
                    bookdetails_iv_star1.setChecked(true);
                }

                // createTime comes as a numeric string and is formatted with LongToTimeSecond.
                bookdetails_tv_time.setText(MyCommentUtils.LongToTimeSecond(createTime));
                // The avatar URL is built from the uploader seq that the line above stored in the
                // field.
                MyImageLoader.displayRound(ServerUrl.RootUrl + "User/Info/"+uploadUserSeq+"/Photo",bookdetails_iv_commenterhead);
                bookdetails_tv_commentername.setText(username);
                bookdetails_tv_good.setText(likeCount+"");

                // Reviews longer than 90 characters first show only commentPart with the toggle
                // visible; shorter ones show in full and hide both toggle views.
                if (commentAll.length() > 90){
                    commentPart = commentAll.substring(0,90);
                    bookdetails_tv_describe.setText(commentPart);
                }else {
                    bookdetails_tv_describe.setText(commentAll);
                    bookdetails_tv_lookall.setVisibility(View.GONE);
                    bookdetails_iv_lookall.setVisibility(View.GONE);
                }

                // The edit button shows only when the uploader seq equals the stored userId.
                if (!uploadUserSeq.equals(GetDataFromSharePreference("userId"))){
                    bookdetails_tv_edit.setVisibility(View.GONE);
                }else {
                    bookdetails_tv_edit.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onFail() {
                // Only onFail tells the user; errors and empty responses leave the screen unfilled
                // without a message.
                ToastAlert("获取数据失败");
            }
        });
    }

    //获取评论信息
    private void QueryBookComments(int page) {
        // The comment URL carries no user token; the page number goes in the query string.
        String url = ServerUrl.RootUrl + "UserBook/" + seq + "/Comment?page="+page;
        VolleyRequest.RequestGet(this, url, "querbookcomment", new VolleyInterface(this, VolleyInterface.successlistener, VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {

                BaseListBean<CommentInformationBean> baseListBean = gson.fromJson(response, new TypeToken<BaseListBean<CommentInformationBean>>() {
                }.getType());
                ArrayList<CommentInformationBean> arrayList = baseListBean.getArrayList();


                int size = arrayList.size();

                // Fewer than 10 results means the last page. The toast is skipped when the page
                // field is still 1, so a short first load stays silent.
                if (size < 10) {
                    if (BookDetailsActivity.this.page != 1) {
                        ToastInfo("已加载全部数据");
                    }
                }



                // Results are appended, so each page adds to the comments already in the list.
                for (int i = 0; i < size; i++) {
                    commentInformationBeans.add(arrayList.get(i));
                }

                bookDetailsAdapter.notifyDataSetChanged();
                bookdetails_scroll.onRefreshComplete();
                // Moves to the next page after every successful response, including an empty one.
                BookDetailsActivity.this.page++;

            }

            @Override
            public void onError(VolleyError error) {
                // Every non-success path ends the refresh animation and leaves page unchanged, so
                // the next pull asks for the same page again.
                bookdetails_scroll.onRefreshComplete();
            }

            @Override
            public void onSuccessNull() {
                bookdetails_scroll.onRefreshComplete();

            }

            @Override
            public void onFail() {
                bookdetails_scroll.onRefreshComplete();
            }
        });
        }


    //上传点赞的数据
    private void LikeBook(LikeBookModel likeBookModel){
        // The request body is the JSON of a LikeBookModel that holds only the book seq.
        String likeBook = gson.toJson(likeBookModel);
        VolleyRequest.RequestPost(this,ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBookLike","likebook",likeBook,
                new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener) {
                    @Override
                    public void onSuccess(String result, String response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Undoes the +1 applied in the click handler and makes the like button
                        // tappable again.
                        bookdetails_ll_good.setClickable(true);
                        bookdetails_tv_good.setText(MyCommentUtils.StringToInt(bookdetails_tv_good.getText().toString())-1+"");
                    }

                    @Override
                    public void onSuccessNull() {
                        // The label changes to "已赞" only here, when the server answered with an
                        // empty success.
                        bookdetails_ll_good.setClickable(true);
                        bookdetails_tv_isgood.setText("已赞");
                    }

                    @Override
                    public void onFail() {
                        ToastAlert("操作失败");
                        bookdetails_ll_good.setClickable(true);
                        // Same rollback as onError, plus an error toast.
                        bookdetails_tv_good.setText(MyCommentUtils.StringToInt(bookdetails_tv_good.getText().toString())-1+"");
                    }
                });


    }


    private void DislikeBook(){
        // Unliking is a DELETE on the like resource for this book, with the user token in the
        // path.
        String url = ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBookLike/"+seq;
        VolleyRequest.RequestDelete(this, url, "dislikebook", new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {

            }

            @Override
            public void onError(VolleyError error) {
                bookdetails_ll_good.setClickable(true);
                // Adds back the 1 taken off in the click handler.
                bookdetails_tv_good.setText(MyCommentUtils.StringToInt(bookdetails_tv_good.getText().toString())+1+"");
            }

            @Override
            public void onSuccessNull() {
                // The label returns to "赞" only on an empty success response.
                bookdetails_tv_isgood.setText("赞");
                bookdetails_ll_good.setClickable(true);
            }

            @Override
            public void onFail() {
                ToastAlert("操作失败");
                bookdetails_ll_good.setClickable(true);
                // Restores the count and re-enables the button after showing the failure toast.
                bookdetails_tv_good.setText(MyCommentUtils.StringToInt(bookdetails_tv_good.getText().toString())+1+"");
            }
        });
    }

    /**
     * Asks the server for the current like state of this book and sets the label from the answer.
     */
    private void IsLikeBook(){
        String url = ServerUrl.RootUrl+GetDataFromSharePreference("userToken")+"/UserBookLike/"+seq;
        VolleyRequest.RequestGet(this, url, "islikebook", new VolleyInterface(this,VolleyInterface.successlistener,VolleyInterface.errorListener) {
            @Override
            public void onSuccess(String result, String response) {
                // A result containing the text "false" means not liked; any other result shows
                // "已赞".
                if (result.contains("false")){
                    bookdetails_tv_isgood.setText("赞");
                }else {
                    bookdetails_tv_isgood.setText("已赞");
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onSuccessNull() {

            }

            @Override
            public void onFail() {

            }
        });
    }


}
