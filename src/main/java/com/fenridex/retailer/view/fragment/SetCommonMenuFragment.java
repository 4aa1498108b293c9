/*
 * Shows a bottom dialog, three quarters of the screen tall, where the user picks which home menu
 * entries count as common and drags them into order in a four-column grid. The menu list is loaded
 * from HomeMenuUtils when the view is built and again on reset. Tapping an item toggles its
 * selected flag, and the number of selected items is kept between 2 and 8. Confirm splits the list
 * into selected and unselected items and stores both as JSON under keys built from the login name.
 * It then flags the menu as changed and calls the registered listener, all before the dialog
 * closes.
 */
package com.fenridex.retailer.view.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.fenridex.retailer.MyApp;
import com.fenridex.retailer.R;
import com.fenridex.retailer.suppport.common.HomeMenuUtils;
import com.fenridex.retailer.view.activity.bean.HomeMenuBean;
import com.fenridex.retailer.view.activity.salesman.adper.HomeMenuEditAdapter;
import com.lorritra.library.application.MyDialog;
import com.lorritra.library.utility.CommonHelper;

import java.util.ArrayList;
import java.util.List;

public class SetCommonMenuFragment extends DialogFragment implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private ImageView iv_closed;
    private Button btn_reset;
    private Button btn_confirm;
    private RecyclerView rv_common_menu;
    private HomeMenuEditAdapter homeMenuEditAdapter;

    /**
     * The adapter reads this list directly, and drags reorder it in place, so its order at confirm
     * time is the order the user arranged on screen.
     */
    private List<HomeMenuBean> homeMenuBeanList = new ArrayList<>();
    /**
     * Optional callback; if none is set before confirm runs, the new layout is still saved but
     * nobody is told to refresh.
     */
    private OnRefreshMenuListener onRefreshMenuListener;

    public void setOnRefreshMenuListener(OnRefreshMenuListener onRefreshMenuListener) {
        this.onRefreshMenuListener = onRefreshMenuListener;
    }

    public static SetCommonMenuFragment newInstance(String param1, String param2) {
        SetCommonMenuFragment fragment = new SetCommonMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, before the dialog is built, so the untitled style and the Dialog theme
        // apply to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized here because the dialog and its window are in place by onStart. Height divides
        // before it multiplies: a 1920 px screen gives 1920/4*3 = 1440, and a 1922 px screen also
        // gives 480*3 = 1440.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, CommonHelper
                .getScreenHeight(getActivity()) / 4 * 3);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_common_menu, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        iv_closed = view.findViewById(R.id.iv_closed);
        btn_reset = view.findViewById(R.id.btn_reset);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        rv_common_menu = view.findViewById(R.id.rv_common_menu);

        // The adapter is given homeMenuBeanList itself, which is why reset() refills that list
        // instead of assigning a new one.
        homeMenuEditAdapter = new HomeMenuEditAdapter(R.layout.item_home_common_use_edit, homeMenuBeanList);
        rv_common_menu.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv_common_menu.setAdapter(homeMenuEditAdapter);

        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(homeMenuEditAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        itemTouchHelper.attachToRecyclerView(rv_common_menu);

        //开启拖拽
        homeMenuEditAdapter.enableDragItem(itemTouchHelper, R.id.layout_relate, true);
        homeMenuEditAdapter.setOnItemDragListener(onItemDragListener);
        homeMenuEditAdapter.setOnItemClickListener(this);

        iv_closed.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        // Fills the grid with the stored menu the first time the dialog is shown.
        reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.btn_reset:
                reset();
                break;
            case R.id.btn_confirm:
                // confirm() runs first, so the values are saved and the listener is called while
                // the dialog is still attached.
                confirm();
                dismiss();
                break;
            default:
                break;
        }
    }

    private void reset() {
        // Throws away unsaved toggles and drags and reloads the menu from HomeMenuUtils.
        homeMenuBeanList.clear();
        homeMenuBeanList.addAll(HomeMenuUtils.getEditHomeBeans());
        homeMenuEditAdapter.notifyDataSetChanged();
    }

    private void confirm() {
        // Each list keeps the grid order, so the common list is saved in the order the user
        // dragged it into.
        List<HomeMenuBean> common = new ArrayList<>();
        List<HomeMenuBean> other = new ArrayList<>();
        for (HomeMenuBean homeMenuBean : homeMenuBeanList) {
            if (homeMenuBean.isSelected()) {
                common.add(homeMenuBean);
            } else {
                other.add(homeMenuBean);
            }
        }
        String commonStr = JSON.toJSONString(common);
        String otherStr = JSON.toJSONString(other);
        // Keys are per login name, so each account keeps its own menu; for example, login u1
        // writes u1common and u1other.
        String commonKey = MyApp.getLoginName() + "common";
        String otherKey = MyApp.getLoginName() + "other";
        MyApp.shared.saveValueByKey(commonKey, commonStr);
        MyApp.shared.saveValueByKey(otherKey, otherStr);
        MyApp.shared.saveValueByKey("menuChange", "3");
        if (onRefreshMenuListener != null) {
            onRefreshMenuListener.refreshMenu();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Counts the selected items before changing anything, so the bounds below are checked
        // against the state before this tap.
        int count = 0;
        for (HomeMenuBean homeMenuBean : homeMenuBeanList) {
            if (homeMenuBean.isSelected()) {
                count++;
            }
        }
        HomeMenuBean homeMenuBean = homeMenuBeanList.get(position);
        if (homeMenuBean.isSelected()) {
            // Deselecting is refused at 2: with 3 selected, a tap leaves 2; with 2 selected, the
            // toast shows and nothing changes.
            if (count <= 2) {
                MyDialog.showToast(getActivity(), "常用功能不能少于2个");
            } else {
                homeMenuBean.setSelected(false);
            }
        } else {
            // Selecting is refused at 8, so the count stays within 2 to 8 as long as the loaded
            // menu started in that range.
            if (count >= 8) {
                MyDialog.showToast(getActivity(), "常用功能不能超过8个");
            } else {
                homeMenuBean.setSelected(true);
            }
        }
        homeMenuEditAdapter.notifyDataSetChanged();
    }

    OnItemDragListener onItemDragListener = new OnItemDragListener() {

        @Override
        public void onItemDragStart(RecyclerView.ViewHolder holder, int pos) {
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from,RecyclerView.ViewHolder target, int to) {
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder holder, int pos) {
        }
    };

    /**
     * Implemented by the host so it can reload its menu after confirm has saved the new layout.
     */
    public interface OnRefreshMenuListener {
        void refreshMenu();
    }
}
