/*
 * Shows user search results in a pull-to-refresh list and opens a user's home page when a row is
 * tapped. The adapter made in initData must exist before initUI attaches it, and the listeners
 * built in initListener must exist before boundListener sets them on the list. Paging state lives
 * in static fields of the hosting SearchActivity, and that activity's QueryUser fills the list, so
 * this fragment only works when hosted by SearchActivity.
 */
package com.mitalin.nearby.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mitalin.nearby.BaseFragment;
import com.mitalin.nearby.R;
import com.mitalin.nearby.activity.HomePagerActivity;
import com.mitalin.nearby.activity.SearchActivity;
import com.mitalin.nearby.adapter.SearchUserAdapter;
import com.mitalin.nearby.bean.SearchUserBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchUserFragment extends BaseFragment {

    private PullToRefreshListView searchuser_list;
    private SearchUserAdapter searchUserAdapter;
    private  AdapterView.OnItemClickListener itemClickListener;
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener;

    @Override
    public void initData() {

        searchUserAdapter=new SearchUserAdapter(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_searchuser;
    }

    @Override
    public void initUI() {

        searchuser_list=(PullToRefreshListView)view.findViewById(R.id.searchuser_list);
        searchuser_list.setAdapter(searchUserAdapter);
    }

    @Override
    public void initListener() {

        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header rows in the click position, so they
                // are subtracted to get the adapter index; with one header, tapping position 1
                // reads item 0.
                position -= ((ListView) parent).getHeaderViewsCount();
                SearchUserBean user= (SearchUserBean)searchUserAdapter.getItem(position);
                Intent intent = new Intent(context,HomePagerActivity.class);
                intent.putExtra("userSeq",user.getSeq());
                intent.putExtra("userName",user.getUsername());

                context.startActivity(intent);
            }
        };

        onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts the search: the page goes back to 1, and the shared list is
                // emptied with the adapter notified so rows vanish before QueryUser runs again.
                SearchActivity.userPage=1;
                SearchActivity.userList.clear();
                searchUserAdapter.notifyDataSetChanged();
                SearchActivity searchActivity=(SearchActivity)getActivity();
                searchActivity.QueryUser(searchuser_list,searchUserAdapter);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up calls QueryUser without resetting userPage or userList, so the query
                // continues from the current paging state.
                SearchActivity searchActivity=(SearchActivity)getActivity();
                searchActivity.QueryUser(searchuser_list,searchUserAdapter);
            }
        };
    }

    @Override
    public void boundListener() {

        searchuser_list.setOnItemClickListener(itemClickListener);
        searchuser_list.setOnRefreshListener(onRefreshListener);
    }
}
