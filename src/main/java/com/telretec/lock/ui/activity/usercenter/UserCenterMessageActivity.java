/*
 * Shows the signed-in user's messages in a pull-to-refresh list that loads 20 at a time, with an
 * edit mode for selecting several messages and deleting them together. onCreate reads the user id
 * and token from SPUtils, and beginRefreshing then triggers the delegate, which calls
 * getMessageListHttp(false); pulling up calls it with true while canLoadMore is set. The click
 * handlers and the network callbacks share dataList, pageIndex, canLoadMore and the edit and
 * select-all flags. In edit mode the left text view toggles select-all, and the confirm button
 * sends the checked ids for deletion; the list is then reloaded from page 1. Tapping an item
 * outside edit mode marks it read locally and opens the details screen.
 */
package com.telretec.lock.ui.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.telretec.lock.MyApplication;
import com.telretec.lock.R;
import com.telretec.lock.bean.BatchDeleteMessage;
import com.telretec.lock.bean.MessageList;
import com.telretec.lock.bean.MessageListData;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.ResponseEntity;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.http.callback.JsonCallback;
import com.telretec.lock.ui.activity.BaseActivity;
import com.telretec.lock.ui.adapter.UserCenterMessageAdapter;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.SPUtils;
import com.telretec.lock.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The activity is both the list's item-click listener and the refresh layout's delegate, so both
 * pull gestures lead into getMessageListHttp.
 */
public class UserCenterMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {

    @BindView(R.id.user_message_lv)
    ListView userMessageLv;
    @BindView(R.id.user_center_message_confirm_bt)
    Button userCenterMessageConfirmBt;
    @BindView(R.id.user_center_message_confirm_rl)
    RelativeLayout userCenterMessageConfirmRl;
    @BindView(R.id.user_message_editor_iv)
    TextView userMessageEditorIv;
    /**
     * 显示是否选中，返回按钮
     */
    @BindView(R.id.user_message_back_tv)
    TextView userMessageBackTv;
    @BindView(R.id.refresh_layout)
    BGARefreshLayout refreshLayout;
    @BindView(R.id.message_title)
    TextView messageTitle;
    @BindView(R.id.unread_num)
    TextView unreadNumTv;
    /**
     * 消息详情,intent标识的字符创
     */
    public final static String MESSAGE = "消息";
    /**
     * 消息ID
     */
    public final static String MESSAGE_ID = "消息ID";

    /**
     * Read once in onCreate from SPUtils under "app_token", with an empty-string default, and sent
     * in the body of every list and delete request.
     */
    private String token;
    /**
     * 数据集合
     */
    private List<MessageListData.Msglist> dataList;
    /**
     * 最终的数据集合，在编辑确认的时候获取到的
     */
    private List<MessageListData.Msglist> deleteList = new ArrayList<>();
    /**
     * 消息列表集合的适配器
     */
    private UserCenterMessageAdapter userCenterMessageAdapter;

    /**
     * Read from SPUtils key "user_id" with a default of 0, and sent as mid in both requests.
     */
    private int userId;
    /**
     * 是否可点击编辑
     */
    private boolean isEditorState;
    /**
     * 全选状态
     */
    private boolean isAllSelectedState;
    /**
     * Next page to request. It is reset to 1 on a refresh and incremented after every successful
     * page that has a message list, so it is 2 after the first refresh.
     */
    private int pageIndex = 1;
    /**
     * Page length; a page shorter than this ends paging by clearing canLoadMore.
     */
    private int pageSize = 20;
    /**
     * 是否可以加载更多
     */
    private boolean canLoadMore = true;
    /**
     * 未读消息个数
     */
    private int noreadNum;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center_message);
        // Binding must run before initView, which uses the bound refresh layout and list view.
        ButterKnife.bind(this);
        initView();
        // The user id and token must be read before beginRefreshing below, because the refresh
        // delegate builds the first request from them.
        userId = (int) SPUtils.get(MyApplication.mContext, "user_id", 0);
        token = (String) SPUtils.get(MyApplication.mContext, "app_token", "");
        // Starts the first load by showing the refresh header, which calls
        // onBGARefreshLayoutBeginRefreshing.
        refreshLayout.beginRefreshing();
    }

    private void initView() {
        refreshLayout.setDelegate(this);
        // The true argument enables pull-up loading, which drives
        // onBGARefreshLayoutBeginLoadingMore.
        refreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(MyApplication.mContext, true));
        userCenterMessageAdapter = new UserCenterMessageAdapter(this);
        userMessageLv.setAdapter(userCenterMessageAdapter);
        userMessageLv.setOnItemClickListener(this);
    }

    /**
     * 设置左返回按钮，右边编辑 未选：全选 已选 ：不选
     */
    @OnClick(R.id.user_message_back_tv)
    public void leftBack(View view) {
        // The same view is also bound to selectedClick, so both handlers run on each tap. In edit
        // state this one does nothing and selectedClick toggles the selection; otherwise the
        // activity closes.
        if (isEditorState) ;
        else finish();
    }
    /**
     * 设置未读消息数量
     */
    private void setNoReadNum(int noreadNum) {
        // Zero hides the badge; a negative value leaves the badge unchanged.
        if (noreadNum==0) {
            unreadNumTv.setVisibility(View.GONE);
        } else if (noreadNum > 0) {
            unreadNumTv.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the count into text, because setText(int) would treat
            // the number as a resource id.
            unreadNumTv.setText(noreadNum + "");
        }
    }

    /**
     * 点击编辑是否可编辑
     */
    @OnClick(R.id.user_message_editor_iv)
    protected void editorClick() {
        if (isEditorState) cancelEditorState();//取消
        else setEditorState();   //显示编辑状态
    }

    /**
     * 设置编辑状态
     */
    private void setEditorState() {

        // Edit mode is refused while no messages are loaded.
        if (dataList == null || dataList.size() == 0) return;
        isEditorState = true; //可编辑 显示确定按钮
        userCenterMessageAdapter.setEditorState(isEditorState);
        // The list is passed again so the rows are redrawn under the new edit flag.
        userCenterMessageAdapter.setItems(dataList); //重新设置编辑状态
        userCenterMessageConfirmRl.setVisibility(View.VISIBLE);
        userMessageEditorIv.setText(getString(R.string.str_Java_Cancel));
        userMessageEditorIv.setSelected(isEditorState);
        // The left label offers the opposite of the current select-all state: str_Java_not_select
        // when all are selected, otherwise str_Java_select_all.
        if (isAllSelectedState) {
            userMessageBackTv.setText(getString(R.string.str_Java_not_select));
        } else {
            userMessageBackTv.setText(getString(R.string.str_Java_select_all));
        }
        userMessageBackTv.setSelected(isEditorState);
    }
    /**
     * 取消编辑状态
     */
    private void cancelEditorState() {
        // Items keep their checked flags and isAllSelectedState is not reset, so re-entering edit
        // mode shows the earlier selection.
        isEditorState = false; //不可编辑 隐藏按钮
        userCenterMessageAdapter.setEditorState(isEditorState);
        userCenterMessageAdapter.setItems(dataList);//重新设置编辑状态
        userCenterMessageConfirmRl.setVisibility(View.GONE);
        // Both header labels are blanked outside edit mode.
        userMessageEditorIv.setText("");
        userMessageEditorIv.setSelected(isEditorState);
        userMessageBackTv.setText("");
        userMessageBackTv.setSelected(isEditorState);
    }
    /**
     * 点击确定批量删除
     */
    @OnClick(R.id.user_center_message_confirm_bt)
    protected void confirmClick() {
        // deleteList is rebuilt on every confirm, so the success callback removes exactly the
        // items sent in this request.
        deleteList.clear();
        StringBuilder stringBuilder = new StringBuilder();
        // Builds a comma-separated id list with no leading comma; for example, checked ids 5 and 9
        // give "5,9".
        for (MessageListData.Msglist msgItem : dataList) {
            if (msgItem.isChecked) {
                if (stringBuilder.length() == 0) {
                    stringBuilder.append(msgItem.msgid);
                } else {
                    stringBuilder.append("," + msgItem.msgid);
                }
                deleteList.add(msgItem);
            }
        }

        // If nothing is checked, a prompt is shown instead of sending a request with no ids.
        if (stringBuilder.length() == 0) {
            ToastUtil.showShortToast(getString(R.string.str_Java_choose_del_msg));
        } else {
            batchDeleteMessageHttp(stringBuilder.toString());
        }
    }

    /**
     * 点击全选/不选
     */
    @OnClick(R.id.user_message_back_tv)
    protected void selectedClick() {
        // Acts only in edit mode; outside it, leftBack handles the same tap.
        if (!isEditorState) return;
        // The flag decides the direction, not the items' current flags, so one press sets or
        // clears every loaded item at once.
        if (isAllSelectedState) {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).isChecked = false;
            }
            isAllSelectedState = false;
            userMessageBackTv.setText(getString(R.string.str_Java_select_all));
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).isChecked = true;
            }
            isAllSelectedState = true;
            userMessageBackTv.setText(getString(R.string.str_Java_not_select));
        }
        userCenterMessageAdapter.setItems(dataList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps in edit mode do nothing here; only normal mode opens the details screen.
        if (!isEditorState) {
            Intent intent = new Intent(this, UserCenterMessageDetailsActivity.class);
            MessageListData.Msglist item = userCenterMessageAdapter.getItem(position);
            // An unread item (isread 0) is marked read only locally and the badge is decremented;
            // the guard keeps the count from going below zero.
            if (item.isread == 0) {
                item.isread = 1;
                if (noreadNum > 0)setNoReadNum(--noreadNum);
                userCenterMessageAdapter.notifyDataSetChanged();
            }
            // The whole item is passed as the MESSAGE extra, so Msglist must be a type that
            // putExtra accepts.
            intent.putExtra(MESSAGE, item);
            startActivity(intent);
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Passing false resets paging to page 1 and replaces the list.
        getMessageListHttp(false);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        if (canLoadMore) {
            getMessageListHttp(true);
        } else {
            ToastUtil.showShortToast(getString(R.string.str_Java_load_all));
        }
        // Returning false tells the layout not to keep the loading-more footer when no further
        // pages exist.
        return canLoadMore;
    }

    /**
     * 批量删除消息
     *
     * @param msgids 需要删除的消息Id，","号分割
     */
    private void batchDeleteMessageHttp(String msgids) {
        // The interface name goes into the request header built by RequestJson.getParameter.
        String DELET_MESSAGE_INTERFACE_NAME = "batchdeletemessage";
        RequestEntity<BatchDeleteMessage> deleteMessageRequsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader deleteMessageRequestHeader = RequestJson.getParameter(DELET_MESSAGE_INTERFACE_NAME);
        BatchDeleteMessage batchDeleteMessage = new BatchDeleteMessage();
        batchDeleteMessage.mid = userId;
        batchDeleteMessage.token = token;
        batchDeleteMessage.msgids = msgids;
        deleteMessageRequsetBean.body = batchDeleteMessage;
        deleteMessageRequsetBean.header = deleteMessageRequestHeader;
        // The header and body are serialized together as the JSON POST body.
        String jsonString = RequestJson.getJsonString(deleteMessageRequsetBean);
        // The request is tagged with this activity and answered through DialogCallback, which
        // takes this activity as its context.
        OkHttpUtils.post(API.DELETE_MESSAGE)
                .tag(this)//
                .postJson(jsonString)//
                .execute(new DialogCallback<ResponseEntity>(this, ResponseEntity.class) {

                    @Override
                    public void onResponse(boolean isFromCache, ResponseEntity responseEntity, Request request, @Nullable Response response) {
                        if (responseEntity.Success) {
                            // removeAll matches by equals and drops the items collected in
                            // confirmClick.
                            dataList.removeAll(deleteList);//从数据集中删除
                            userCenterMessageAdapter.setItems(dataList);
                            userCenterMessageAdapter.notifyDataSetChanged();
                            // Edit mode is left when nothing remains, since setEditorState refuses
                            // an empty list.
                            if (dataList.size() == 0) cancelEditorState();
                            ToastUtil.showShortToast(getString(R.string.str_Java_del_msg_success));
                            // Page 1 is reloaded so the list and the unread count match the server
                            // after the deletion.
                            getMessageListHttp(false);
                        } else {
                            // The response code is mapped to a string resource, and that text is
                            // shown as the error.
                            String msg = getString(API.AnalysCode(responseEntity.Code));
                            Toast.makeText(UserCenterMessageActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * 获取消息列表
     *
     * @param isLoadMore 是否上拉加载更多
     */
    private void getMessageListHttp(final boolean isLoadMore) {
        String INTERFACE_NAME = "getmessagelist";
        RequestEntity<MessageList> requsetBean = new RequestEntity<>();
        RequestEntity.RequestHeader requestHeader = RequestJson.getParameter(INTERFACE_NAME);
        MessageList messageList = new MessageList();
        messageList.mid = userId;
        messageList.token = token;
        // A refresh always restarts at page 1; a load-more uses the pageIndex left by the previous
        // success.
        if (!isLoadMore) pageIndex = 1;
        messageList.pageindex = pageIndex;
        messageList.pagesize = pageSize;
        requsetBean.body = messageList;
        requsetBean.header = requestHeader;
        String jsonString = RequestJson.getJsonString(requsetBean);
        OkHttpUtils.post(API.GET_MESSAGE_LIST)
                .tag(this)
                .postJson(jsonString)
                .execute(new JsonCallback<String>(String.class) {
                    @Override
                    public void onResponse(boolean isFromCache, String json, Request request, @Nullable Response response) {
                        Gson gson = new Gson();
                        // The response is parsed by hand: Success, Msg and Code are read first,
                        // then the Data object is mapped with Gson.
                        JsonObject returnObject = new JsonParser().parse(json).getAsJsonObject();
                        final boolean success = returnObject.get("Success").getAsBoolean();
                        String msg = returnObject.get("Msg").getAsString();
                        // The server's Msg is overwritten by the text looked up for Code, so only
                        // the local string is shown.
                        msg = getString(API.AnalysCode(returnObject.get("Code").getAsInt()));
                        if (success) {
                            JsonObject data = returnObject.get("Data").getAsJsonObject();
                            MessageListData messageListData = gson.fromJson(data, MessageListData.class);
                            // The unread count in each successful response replaces the local
                            // count, including after a load-more.
                            noreadNum = messageListData.getNoreadmessagenum();
                                setNoReadNum(noreadNum);
                            // dataList takes each response's page; after a load-more it is set
                            // back to the adapter's list, which holds all pages shown.
                            dataList = messageListData.getMsglist();
                            // A null msglist only stops the spinner and returns; dataList is left
                            // null and the adapter is untouched.
                            if (dataList == null) {
                                if (isLoadMore) refreshLayout.endLoadingMore();
                                else refreshLayout.endRefreshing();
                                return;
                            }
                            if (isLoadMore) {
                                // Fewer items than pageSize marks the last page; for example,
                                // pages of 20 and then 7 items stop paging after the second load.
                                if (dataList.size() < pageSize) {
                                    canLoadMore = false;
                                    ToastUtil.showShortToast(getString(R.string.str_Java_load_all));
                                } else canLoadMore = true;
                                // Pages are appended to the adapter, and dataList then points to
                                // the adapter's full list, so select-all and delete cover every
                                // loaded page.
                                userCenterMessageAdapter.addItems(dataList);
                                dataList = userCenterMessageAdapter.getItems();
                                refreshLayout.endLoadingMore();
                                pageIndex++;
                            } else {
                                if (dataList.size() < pageSize) {
                                    canLoadMore = false;
                                } else canLoadMore = true;
                                // A fresh first page starts with nothing selected, so the
                                // select-all flag is cleared and, in edit mode, the label reset.
                                isAllSelectedState = false;
                                if (isEditorState) userMessageBackTv.setText(getString(R.string.str_Java_select_all));
                                userCenterMessageAdapter.setItems(dataList);
                                refreshLayout.endRefreshing();
                                // After a refresh, the next load-more requests page 2.
                                pageIndex++;
                            }
                        } else {
                            ToastUtil.showShortToast(msg);
                            if (isLoadMore) refreshLayout.endLoadingMore();
                            else refreshLayout.endRefreshing();
                            // When the server reports failure, the badge is hidden.
                            setNoReadNum(0);
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The parent callback runs first; then the spinner for this request type
                        // is stopped so the layout can accept another pull.
                        super.onError(isFromCache, call, response, e);
                        ToastUtil.showShortToast(getString(R.string.str_Java_load_failed));
                        if (isLoadMore) refreshLayout.endLoadingMore();
                        else refreshLayout.endRefreshing();
                    }
                });
    }
}
