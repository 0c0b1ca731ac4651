/*
 * A bottom-anchored dialog that shows a list in a single wheel picker and reports the chosen index
 * when the confirm button is pressed. The caller must call setAdapter before show, because show
 * throws while no list is set. The other setters adjust the wheel after the adapter is attached. A
 * listener set through setOnSelectItemListener receives the wheel position as an int, not the
 * element. getCurrentItem looks that position up in the stored list.
 */
package com.telretec.lock.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.telretec.lock.R;
import com.telretec.lock.utils.ScreenSizeUtils;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;

import java.util.ArrayList;

public class SelectAdminDialog<T> extends Dialog implements View.OnClickListener {
    private OnSelectItemListener<T> selectItemListener;

    public interface OnSelectItemListener<T> {
        /**
         * Receives the wheel's current position, not the element at that position.
         */
        void getSelectItem(int item);
    }

    private Context mContext;
    private View view;


    private Button sureBtn;

    private WheelView admin_wv;

    private ArrayList<T> itemList;

    public SelectAdminDialog(Context context){
        super(context);
        init(context);
    }

    public SelectAdminDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected SelectAdminDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        // The layout is inflated without a parent and then becomes the whole content view, so
        // layout sizing comes from the window attributes set below.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_select_admin,null);
        sureBtn = view.findViewById(R.id.select_admin_dialog_sure_btn);
        admin_wv = view.findViewById(R.id.admin_wv);
        sureBtn.setOnClickListener(this);
        setContentView(view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Width is 90% of the screen width, truncated to an int; for example, a 1080 px screen
        // gives a 972 px dialog.
        lp.width = (int)(ScreenSizeUtils.getInstance(mContext).getScreenWidth()*0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /*
     * 设置ArrayWheelAdapter
     * */
    public void setAdapter(ArrayList<T> list){
        // Only the reference is kept, so getCurrentItem reads from the caller's list as it is at
        // call time.
        itemList = list;
        ArrayWheelAdapter<T> adapter = new ArrayWheelAdapter<>(itemList);
        admin_wv.setAdapter(adapter);
        // Each new adapter resets the wheel to the first item and turns cycling off, so setCyclic
        // and setCurrentItem only last when called after setAdapter.
        admin_wv.setCurrentItem(0);
        admin_wv.setCyclic(false);
    }

    /*
     * 是否循环滚动
     * */
    public void setCyclic(Boolean isCycle){
        if (admin_wv != null) admin_wv.setCyclic(isCycle);
    }

    /*
     * 设置滚到那个条目
     * */
    public void setCurrentItem(int index){
        if (admin_wv != null) admin_wv.setCurrentItem(index);
    }

    /*
     * 获取滚到那个条目
     * */
    public T getCurrentItem(){
        // Returns null only before an adapter is set; afterwards it returns the list element at
        // the wheel's position.
        return itemList != null ? itemList.get(admin_wv.getCurrentItem()) : null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.select_admin_dialog_sure_btn:
                if (selectItemListener != null){
                    selectItemListener.getSelectItem(admin_wv.getCurrentItem());
                }
                // The dialog closes on confirm whether or not a listener is registered.
                dismiss();
                break;
        }
    }

    public void setOnSelectItemListener(OnSelectItemListener<T> listener){
        this.selectItemListener = listener;
    }

    @Override
    public void show() {
        // Fails fast when setAdapter was never called, because the wheel would have nothing to
        // show.
        if (itemList == null) throw new RuntimeException("请给SelectAdminDialog设置Adapter");
        super.show();
    }
}
