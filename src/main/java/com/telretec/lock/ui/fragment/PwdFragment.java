/*
 * Lists the lock's used password slots of one type and lets the user open a slot to manage it. The
 * arguments carry a bitmap of used slots. loadData decodes it into a slot list and sends that list
 * to the server. On success it asks the server for the notes of those slots, and the notes fill
 * the adapter. Tapping a row records its position and, when Bluetooth is ready, opens the
 * management screen. EventBus messages later remove that row or change its note.
 */
package com.telretec.lock.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.telretec.lock.R;
import com.telretec.lock.bean.BaseEntity;
import com.telretec.lock.bean.GetLockPwdNote;
import com.telretec.lock.bean.RequestEntity;
import com.telretec.lock.bean.SyncLockPwdInfo;
import com.telretec.lock.bluetooth.BleManager;
import com.telretec.lock.event.MessageEvent;
import com.telretec.lock.http.API;
import com.telretec.lock.http.callback.DialogCallback;
import com.telretec.lock.ui.activity.lockdetail.AdvanceLockPermissionActivity;
import com.telretec.lock.ui.activity.lockdetail.AdvancePwdManageActivity;
import com.telretec.lock.ui.adapter.PwdAdapter;
import com.telretec.lock.utils.RequestJson;
import com.telretec.lock.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.lzy.okhttputils.OkHttpUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PwdFragment extends LazyFragment {
    @BindView(R.id.pwd_listview)
    ListView pwdListview;
    /**
     * Password type taken from the arguments; it also decides which EventBus messages this
     * instance reacts to.
     */
    private byte pwdType;
    private byte[] datas;
    private boolean isLoadData;
    private PwdAdapter adapter;
    /**
     * Credentials and lock identifiers copied from the arguments for the two server requests.
     */
    private int userId;
    private String token;
    private String sn;
    private int lockid;
    /**
     * Slots decoded from datas; handlePwdInfoHttp sends this list and reads it again in its
     * callback to build the note request.
     */
    private ArrayList<SyncLockPwdInfo.PwdInfo> pwdList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers in onCreate and unregisters in onDestroy, so events reach it for
        // its whole life, even while its view is gone; the handler checks for a null adapter.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pwd;
    }

    @Override
    public void finishCreateView(Bundle state) {
        // The adapter is created before loadData runs, so the note response has a place to put its
        // rows.
        adapter = new PwdAdapter(getActivity());
        pwdListview.setAdapter(adapter);
        pwdListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is recorded before the Bluetooth checks, so a later
                // onShowMessageEvent acts on this row even if this tap did not start the activity.
                adapter.setSelectedPosition(position);
                BleManager bleManager = BleManager.getInstance();
                if (!bleManager.isSupportBle()) {
                    ToastUtil.showShortToast(getString(R.string.not_support_ble));
                } else if (!bleManager.isBlueEnable()) {
                    // This only asks for Bluetooth to be turned on; the user must tap the row
                    // again once it is on.
                    bleManager.enableBluetooth();
                } else {
                    Intent intent = new Intent(getActivity(), AdvancePwdManageActivity.class);
                    // The host activity must be AdvanceLockPermissionActivity, or this cast
                    // throws.
                    intent.putExtra("lock", ((AdvanceLockPermissionActivity) getActivity()).lock);
                    // Integer.parseInt throws NumberFormatException if the item's pwdcontent is
                    // not a plain decimal number.
                    intent.putExtra("pwdNum", Integer.parseInt(adapter.getItem(position).getPwdcontent()));
                    intent.putExtra("pwdType", pwdType);
                    intent.putExtra("pwdNote", adapter.getItem(position).getNote());
                    startActivity(intent);
                }
            }
        });
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Requires arguments under the keys data, pwdType, userId, token, sn and lockid; if
        // getArguments() returns null, this line throws a NullPointerException.
        Bundle args = getArguments();
        datas = args.getByteArray("data");
        pwdType = args.getByte("pwdType");
        userId = args.getInt("userId");
        token = args.getString("token");
        sn = args.getString("sn");
        lockid = args.getInt("lockid");
        // Decoding must come before the sync request, which sends pwdList and reads it again in
        // its callback.
        pwdList = getPwdList(pwdType, datas);
        handlePwdInfoHttp();
        isLoadData = true;
    }

    private void handlePwdInfoHttp() {
        RequestEntity<SyncLockPwdInfo> requestBean = new RequestEntity<>();
        SyncLockPwdInfo body = new SyncLockPwdInfo();
        body.setMid(userId);
        body.setToken(token);
        body.setSn(sn);
        body.setPwdlist(pwdList);
        // The header holds a timestamp, a transaction id and a signature tied to this interface
        // name, all built by RequestJson.getParameter.
        requestBean.header = RequestJson.getParameter("synclockpassword");
        requestBean.body = body;
        OkHttpUtils.post(API.SYN_LOCK_PWD).tag(this).postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<BaseEntity<String>>(getActivity(), (Type) BaseEntity.class) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<String> stringBaseEntity, Request request, @Nullable Response response) {
                        // The note request only follows a successful sync; on failure nothing is
                        // loaded and the list keeps its current rows.
                        if (stringBaseEntity.isSuccess()) {
                            // Joins the slot numbers with commas and no trailing comma: slots 1, 3
                            // and 10 give "1,3,10", and an empty list gives an empty string.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < pwdList.size(); i++) {
                                SyncLockPwdInfo.PwdInfo pwdInfo = pwdList.get(i);
                                if (i == pwdList.size() - 1) {
                                    sb.append(pwdInfo.getPwdcontent());
                                } else {
                                    sb.append(pwdInfo.getPwdcontent() + ",");
                                }
                            }
                            handleGetPwdNote(pwdType, sb.toString());
                        }
                    }
                });
    }

    private void handleGetPwdNote(int pwdType, String pwdContent) {
        RequestEntity<GetLockPwdNote> requestBean = new RequestEntity<>();
        GetLockPwdNote body = new GetLockPwdNote();
        body.setMid(userId);
        body.setToken(token);
        body.setLockid(lockid);
        body.setPwdtype(pwdType);
        body.setPwdcontent(pwdContent);
        // A TypeToken keeps the generic List element type, which a plain class literal would lose,
        // so the response is parsed as a list of GetLockPwdNote.
        Type type = new TypeToken<BaseEntity<List<GetLockPwdNote>>>() {
        }.getType();
        requestBean.header = RequestJson.getParameter("getlockpwdnote");
        requestBean.body = body;
        OkHttpUtils.post(API.GET_LOCK_PWD_NOTE).tag(this).postJson(RequestJson.getJsonString(requestBean))
                .execute(new DialogCallback<BaseEntity<List<GetLockPwdNote>>>(getActivity(), type) {
                    @Override
                    public void onResponse(boolean isFromCache, BaseEntity<List<GetLockPwdNote>> listBaseEntity, Request request, @Nullable Response response) {
                        if (listBaseEntity.isSuccess()) {
                            // Replaces the adapter's rows with the server's notes.
                            adapter.setItems(listBaseEntity.getData());
                        }
                    }
                });
    }

    /**
     * 每个字节的每一位对应一个编号，位为 1 时该编号已使用（最后一个字节不参与）
     */
    private ArrayList<SyncLockPwdInfo.PwdInfo> getPwdList(int pwdType, byte[] datas) {
        ArrayList<SyncLockPwdInfo.PwdInfo> pwdList = new ArrayList<>();
        // An empty array gives a bound of -1, so the loop never runs and the result is an empty
        // list.
        for (int i = 0; i < datas.length - 1; i++) {
            // Bit j of byte i is read starting from the least significant bit and becomes slot i*8
            // + j + 1. For {0x05, 0x02, x}, byte 0 has bits 0 and 2 set, giving slots 1 and 3.
            // Byte 1 has bit 1 set, giving slot 10. The last byte x is skipped.
            int pwd = i * 8;
            for (int j = 0; j < 8; j++) {
                // The byte is sign-extended to an int, but for shifts of 0 to 7 the lowest bit of
                // the result is still bit j of the byte, so negative bytes decode correctly (0x80
                // shifted by 7 gives 1).
                int temp = datas[i] >>> j;
                int bit = temp & 0x01;
                if (bit == 1) {
                    SyncLockPwdInfo.PwdInfo pwdInfo = new SyncLockPwdInfo.PwdInfo();
                    // Types 1, 2 and 3 set the same fields apart from the type; any other value
                    // still adds an entry, but with none of these fields set.
                    if (pwdType == 1) {
                        pwdInfo.setType(1);
                        pwdInfo.setPwdcontent((pwd + 1 + j) + "");
                        pwdInfo.setNote("");
                        pwdInfo.setIsdisabled(1);
                    } else if (pwdType == 2) {
                        pwdInfo.setType(2);
                        pwdInfo.setPwdcontent((pwd + 1 + j) + "");
                        pwdInfo.setNote("");
                        pwdInfo.setIsdisabled(1);
                    } else if (pwdType == 3) {
                        pwdInfo.setType(3);
                        pwdInfo.setPwdcontent((pwd + 1 + j) + "");
                        pwdInfo.setNote("");
                        pwdInfo.setIsdisabled(1);
                    }
                    pwdList.add(pwdInfo);
                }
            }
        }
        return pwdList;
    }

    /**
     * Delivered on the main thread, so the handler can change the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMessageEvent(MessageEvent messageEvent) {
        int messageType = messageEvent.getMessageType();
        byte userType = messageEvent.getUserType();
        // Only events whose user type equals this fragment's pwdType count, so instances for other
        // types ignore them. Message type 3 removes the selected row, and type 6 replaces its note
        // with the event's content.
        if (messageType == 3 && userType == pwdType) {
            if (adapter != null) {
                // Acts on the position stored by the last item click, so the event must belong to
                // that tap.
                adapter.removeItem(adapter.getSelectedPosition());
            }
        } else if (messageType == 6 && userType == pwdType) {
            if (adapter != null) {
                GetLockPwdNote item = adapter.getItem(adapter.getSelectedPosition());
                item.setNote(messageEvent.getContent());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
