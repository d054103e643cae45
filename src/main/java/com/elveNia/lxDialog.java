/*
 * Shows one dialog at a time through the shared instance. Each show method inflates a layout,
 * wires any buttons or list to this object, and passes the view to the private show, which closes
 * any earlier dialog first. The Callback and which code given to show are kept in Interface and
 * mWhat, so later button, list, timeout and dismiss events reach that callback with that code
 * until close clears them. Input dialogs register their fields for getIptStrs, choice dialogs keep
 * the entries or keys that onItemClick turns back into a Map.Entry, and a Handler delivers the
 * loading timeout.
 */
package com.elveNia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.mykj.R;
import com.lgUtil.lgUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class lxDialog implements DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
    private final static String TAG = "lxDialog";
    /**
     * Built during class initialization, which also builds mHandler. The no-argument Handler
     * constructor binds it to the Looper of the thread that first loads lxDialog, so that thread
     * needs a Looper, and timeouts are delivered on it.
     */
    private final static lxDialog SingleClass = new lxDialog();

    public static lxDialog getInstance() {
        return SingleClass;
    }

    /**
     * Button and list events read mWhat at click time, the timeout passes its message code, and
     * dismiss passes the code that close saved before clearing.
     */
    public interface Callback {
        void onlxDialogCancel(int which);

        void onlxDialogCommit(int which);

        void onlxDialogDismiss(int which);

        void onlxDialogTimeOut(int which);

        void onlxDialotChose(int which, Map.Entry<String, Integer> E);
    }

    /**
     * Interface and mWhat are set by show and cleared by close. mWhat is -1 before the first show,
     * after close and after cancelTimerMsg.
     */
    private Callback Interface = null;

    private MyDialog mDialog = null;
    //暴露mWhat字段，其他类他们自己使用的，lxDialog只负责读取，保存，暴露
    public int mWhat = -1;

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    //显示一个加载的dialog
    public void showLoad(Context context, Callback back, int which, long Overtime, String msg) {
        if (context == null) return;
        View V = LayoutInflater.from(context).inflate(R.layout.lx_dialog_load, null);
        View view = V.findViewById(R.id.lxDialogLoadView);
        TextView textView = (TextView) V.findViewById(R.id.lxDialogLoadTipText);
        // A null or empty message hides the tip text, so only the load view remains.
        textView.setVisibility(msg == null || msg.equals("") ? View.GONE : View.VISIBLE);
        textView.setText(msg);
        lgUtil.setRadius(0x8c000000, 0, 0, 20, view);
        // An empty input list makes getIptStrs return null while this dialog is up.
        IptViewList.clear();
        // The timeout is scheduled only when the dialog really opened (show returned 0) and
        // Overtime is zero or more, so a negative Overtime means no timeout. Its message code is
        // which, so close can remove it through mWhat. When it fires, MyHandler only reports
        // onlxDialogTimeOut, and the dialog stays open until close is called.
        if (show(context, back, which, V) == 0 && Overtime >= 0)
            mHandler.sendDelayMsg(which, Overtime);
    }

    //提示框，有title,确定取消按钮
    public void showPrompt(Context context, Callback back, int which, String title, String Msg, String Commit) {
        if (context == null) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogPromptView);
        TextView dTitle = (TextView) v.findViewById(R.id.lxDialogPromptTitle);
        TextView dMsg = (TextView) v.findViewById(R.id.lxDialogPromptTip);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView dCommit = (TextView) v.findViewById(R.id.lxDialogPromptCommitBtn);
        dCancel.setOnClickListener(onCancelBtn);
        dCommit.setOnClickListener(onCommitBtn);
        // Only the commit text is replaced, and the cancel button keeps its text from
        // lx_dialog_prompt.
        dCommit.setText(Commit);
        dTitle.setText(title);
        dMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        dMsg.setText(Msg);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        IptViewList.clear();
        show(context, back, which, v);
    }

    //提示窗，取消按钮换文字
    public void showPrompt(Context context, Callback back, int which, String title, String Msg, String Cancel, String Commit) {
        if (context == null) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogPromptView);
        TextView dTitle = (TextView) v.findViewById(R.id.lxDialogPromptTitle);
        TextView dMsg = (TextView) v.findViewById(R.id.lxDialogPromptTip);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView dCommit = (TextView) v.findViewById(R.id.lxDialogPromptCommitBtn);
        dCancel.setOnClickListener(onCancelBtn);
        dCommit.setOnClickListener(onCommitBtn);
        // Same as the six-argument overload, except that the cancel text is replaced too.
        dCancel.setText(Cancel);
        dCommit.setText(Commit);
        dTitle.setText(title);
        dMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        dMsg.setText(Msg);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        IptViewList.clear();
        show(context, back, which, v);
    }

    //提示窗，无标题
    public void showPrompt(Context context, Callback back, int which, String Msg) {
        if (context == null) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogPromptView);
        TextView dTitle = (TextView) v.findViewById(R.id.lxDialogPromptTitle);
        TextView dMsg = (TextView) v.findViewById(R.id.lxDialogPromptTip);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView dCommit = (TextView) v.findViewById(R.id.lxDialogPromptCommitBtn);
        dCancel.setOnClickListener(onCancelBtn);
        dCommit.setOnClickListener(onCommitBtn);
        // No title is set, and both buttons keep their layout text.
        dMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        dMsg.setText(Msg);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        IptViewList.clear();
        show(context, back, which, v);
    }

    //提示窗，无标题，只有确定按钮
    public void showPromptOk(Context context, Callback back, int which, String Msg) {
        if (context == null) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_prompt, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogPromptView);
        TextView dTitle = (TextView) v.findViewById(R.id.lxDialogPromptTitle);
        TextView dMsg = (TextView) v.findViewById(R.id.lxDialogPromptTip);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogPromptCancelBtn);
        TextView dCommit = (TextView) v.findViewById(R.id.lxDialogPromptCommitBtn);
        View dLine = v.findViewById(R.id.lxDialogPromptMidLine);
        // With cancel and its divider hidden, commit is the only button. When a callback is set,
        // commit does not close, so that callback has to call close.
        dCancel.setVisibility(View.GONE);
        dLine.setVisibility(View.GONE);
        dCommit.setOnClickListener(onCommitBtn);
        dMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        dMsg.setText(Msg);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        IptViewList.clear();
        show(context, back, which, v);
    }

    //提示窗，带标题
    public void showPrompt1(Context context, Callback back, int which, String title, String Msg) {
        if (context == null) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_prompt_msg, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogPromptMsgView);
        TextView dTitle = (TextView) v.findViewById(R.id.lxDialogPromptMsgTitle);
        TextView dMsg = (TextView) v.findViewById(R.id.lxDialogPromptMsgMsg);
        TextView dTip = (TextView) v.findViewById(R.id.lxDialogPromptMsgTip);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogPromptMsgCancelBtn);
        TextView dCommit = (TextView) v.findViewById(R.id.lxDialogPromptMsgCommitBtn);
        dCancel.setOnClickListener(onCancelBtn);
        dCommit.setOnClickListener(onCommitBtn);
        dMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        dTip.setMovementMethod(ScrollingMovementMethod.getInstance());
        dMsg.setText(Msg);
        // The title argument goes into the tip view, and the title view of lx_dialog_prompt_msg is
        // left as inflated.
        dTip.setText(title);
        // Messages longer than 50 characters align to the start, and shorter or null ones are
        // centred. For example, a 60-character message gets START|CENTER_VERTICAL and a
        // 20-character one gets CENTER.
        dMsg.setGravity(Msg != null && Msg.length() > 50 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        IptViewList.clear();
        show(context, back, which, v);
    }


    //输入框提示框，默认3个输入框，隐藏一个一个的隐藏
    public void showIpt(Context context, Callback back, int which, String str, List<IptInFo> List) {
        showIpt(context, back, which, str, false, List);
    }

    public void showIpt(Context context, Callback back, int which, String str, boolean Single, List<IptInFo> List) {
        if (context == null) return;
        // A null or empty list returns before show, so any dialog already open stays up.
        if (List == null || List.size() < 1) return;
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_input, null);
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.lxDialogInputView);
        TextView iTitle = (TextView) v.findViewById(R.id.lxDialogInputTitle);
        lgInputView iEt0 = (lgInputView) v.findViewById(R.id.lxDialogInputEdit0);
        lgInputView iEt1 = (lgInputView) v.findViewById(R.id.lxDialogInputEdit1);
        lgInputView iEt2 = (lgInputView) v.findViewById(R.id.lxDialogInputEdit2);
        TextView iCancel = (TextView) v.findViewById(R.id.lxDialogInputCancelBtn);
        TextView iCommit = (TextView) v.findViewById(R.id.lxDialogInputCommitBtn);
        if (Single) {
            View line = v.findViewById(R.id.lxDialogInputMidLine);
            iCancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else {
            iCancel.setOnClickListener(onCancelBtn);
        }
        iCommit.setOnClickListener(onCommitBtn);
        iTitle.setText(str);
        IptViewList.clear();
        // Up to the first three entries fill the three fields in order, and each filled field
        // joins IptViewList; later entries are ignored. With two entries, fields 0 and 1 are
        // filled and shown, field 2 is hidden, and getIptStrs returns two strings.
        if (List.size() > 0) {
            IptInFo E = List.get(0);
            iEt0.setType(E.type, E.Text, E.hid);
            IptViewList.add(iEt0);
        }
        if (List.size() > 1) {
            IptInFo E = List.get(1);
            iEt1.setType(E.type, E.Text, E.hid);
            IptViewList.add(iEt1);
        }
        if (List.size() > 2) {
            IptInFo E = List.get(2);
            iEt2.setType(E.type, E.Text, E.hid);
            IptViewList.add(iEt2);
        }
        iEt1.setVisibility(List.size() > 1 ? View.VISIBLE : View.GONE);
        iEt2.setVisibility(List.size() > 2 ? View.VISIBLE : View.GONE);
        lgUtil.setRadius(0xffffffff, 0, 0, 20, linearLayout);
        show(context, back, which, v);
    }


    //输入框的配置信息
    public static class IptInFo {
        /**
         * Passed to lgInputView.setType as type, text and hid. type starts as TEXT, but both
         * constructors replace it, and Text stays null under the two-argument constructor.
         */
        public lgInputView.Type type = lgInputView.Type.TEXT;
        public String hid = null;
        public String Text = null;

        public IptInFo(lgInputView.Type T, String hid) {
            this.type = T;
            this.hid = hid;
        }

        public IptInFo(lgInputView.Type T, String hid, String text) {
            this.type = T;
            this.hid = hid;
            this.Text = text;
        }
    }

    /**
     * Fields of the current input dialog in display order. The load and prompt methods empty it,
     * showIpt refills it, and the choice dialogs leave it as it was.
     */
    private final List<lgInputView> IptViewList = new ArrayList<>();

    //获得输入框中文本内容
    public List<String> getIptStrs() {
        // Returns null when no field is registered, otherwise one string per field in order, with
        // "" for a null view. close does not touch the list, so the strings can still be read
        // after close.
        if (IptViewList.size() < 1) return null;
        List<String> Strs = new ArrayList<>();
        for (lgInputView V : IptViewList)
            Strs.add(V == null ? "" : V.getText());
        return Strs;
    }

    /**
     * The map version of showChose sets this list, and the key-list version nulls it. onItemClick
     * checks whether it is non-null to decide which of the two built the list, and only the
     * key-list version replaces keyArr.
     */
    private List<Map.Entry<String, Integer>> MapEntryList = null;
    List<String> keyArr = null;

    private Map.Entry<String, Integer> getMapEntry(String key) {
        // Linear search that returns null when there is no list, the key is empty, or no entry has
        // that key.
        if (MapEntryList == null || TextUtils.isEmpty(key)) return null;
        for (Map.Entry<String, Integer> E : MapEntryList)
            if (key.equals(E.getKey()))
                return E;
        return null;
    }

    //选择框两个同类型参数调用
    public void showChose(Context context, Callback back, int which, Map<String, Integer> E, String str) {
        // Forwards with a null title, so the title view is hidden.
        showChose(context, back, which, null, E, str);
    }

    //底部选择框
    public void showChose(Context context, Callback back, int which, String title, Map<String, Integer> E, String str) {
        if (context == null) return;
        // A null or empty map returns before anything changes, so the current dialog and
        // MapEntryList stay as they were.
        if (E == null || E.size() < 1) return;
        MapEntryList = new ArrayList<Map.Entry<String, Integer>>(E.entrySet());
        if (MapEntryList.size() < 1) return;
        //将Map以Value排序,从小到大排序
        Collections.sort(MapEntryList, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o1.getValue().compareTo(o2.getValue());//返回的是value的前后
            }
        });
        // Only the keys are shown, so each label is also the lookup key that onItemClick uses to
        // find its entry; map keys are unique, so no two rows clash. Tapping B in the example
        // above returns the entry ("B", 2).
        List<String> Strs = new ArrayList<>();
        for (Map.Entry<String, Integer> e : MapEntryList)
            Strs.add(e.getKey());
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_chose, null);
        TextView cTitle = (TextView) v.findViewById(R.id.lxDialogChoseTitle);
        ListView cLv = (ListView) v.findViewById(R.id.lxDialogChoseListView);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogChoseCancelBtn);
        dCancel.setOnClickListener(onCancelBtn);
        cLv.setOnItemClickListener(this);
        cTitle.setText(title);
        cTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.lx_dialog_chose_item, Strs);
        cLv.setAdapter(arrayAdapter);
        // Anchored at the bottom of the window, while every other dialog uses the centre.
        show(context, back, which, Gravity.BOTTOM, v);
    }

    //选择框，key与显示文字分开传入
    public void showChose(Context context, Callback back, int which, String title, List<String> key, List<String> Strs, String str) {
        // With MapEntryList null, onItemClick builds entries from keyArr by position, so key and
        // Strs must match index by index. A copy of key is kept, so later changes to the caller's
        // list have no effect here.
        MapEntryList = null;
        keyArr = new ArrayList<String>(key);
        context.getResources().getDisplayMetrics();
        View v = LayoutInflater.from(context).inflate(R.layout.lx_dialog_chose, null);
        TextView cTitle = (TextView) v.findViewById(R.id.lxDialogChoseTitle);
        ListView cLv = (ListView) v.findViewById(R.id.lxDialogChoseListView);
        TextView dCancel = (TextView) v.findViewById(R.id.lxDialogChoseCancelBtn);
        dCancel.setOnClickListener(onCancelBtn);
        cLv.setOnItemClickListener(this);
        cTitle.setText(title);
        cTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, R.layout.lx_dialog_chose_item, Strs);
        cLv.setAdapter(arrayAdapter);
        show(context, back, which, Gravity.BOTTOM, v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (parent == null || view == null) return;
        Adapter adapter = parent.getAdapter();
        // Only String items from an ArrayAdapter are handled, which is what both showChose
        // versions build.
        if (!(adapter instanceof ArrayAdapter)) return;

        Object O = adapter.getItem(position);
        if (!(O instanceof String)) return;
        String Text = (String) O;
        // Nothing is reported without a callback, and the dialog is not closed here; the callback
        // decides when to call close.
        if (Interface != null) {
            // The tapped label is matched back to its sorted entry, and a failed match passes
            // null.
            if (MapEntryList != null) Interface.onlxDialotChose(mWhat, getMapEntry(Text));
            else {
                // getKey reads keyArr when it is called, not when the entry is made, so a later
                // key-list showChose changes what a kept entry returns. The value is always 0, and
                // setValue stores nothing.
                Map.Entry<String, Integer> e = new Map.Entry<String, Integer>() {
                    @Override
                    public String getKey() {
                        return keyArr.get(position);
                    }

                    @Override
                    public Integer getValue() {
                        return 0;
                    }

                    @Override
                    public Integer setValue(Integer integer) {
                        return 0;
                    }
                };
                Interface.onlxDialotChose(mWhat, e);
            }
        }
    }

    //以下共用函数
    //隐藏
    public void close() {
        // close sends onlxDialogDismiss at most once per show, because Interface, the pending
        // timeout and mWhat are cleared before it: a dismiss handler that shows the next dialog
        // keeps that dialog's callback, which and timeout.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        Callback back = Interface;
        int which = mWhat;
        Interface = null;
        mHandler.delMsg(which);
        mWhat = -1;
        if (back != null) back.onlxDialogDismiss(which);//类内部自己发出来的dismiss
    }

    //参数为是否执行回调
    public void close(boolean Dismiss) {
        // Same steps as close(), but with Dismiss false the dialog ends without its dismiss
        // callback running.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        Callback back = Interface;
        int which = mWhat;
        Interface = null;
        mHandler.delMsg(which);
        mWhat = -1;
        if (back != null && Dismiss) back.onlxDialogDismiss(which);//类内部自己发出来的dismiss
    }

    //取消超时消息
    public void cancelTimerMsg() {
        // Drops the pending timeout but keeps the dialog open. Because mWhat becomes -1, later
        // cancel, commit and list events from this dialog report -1, and a later close removes
        // messages for -1 only.
        mHandler.delMsg(mWhat);
        mWhat = -1;
    }


    private int show(Context context, Callback back, int msgWhat, View v) {
        return show(context, back, msgWhat, Gravity.CENTER, v);
    }

    /**
     * Returns -1 for a null context or view, -2 when the dialog has no window, and 0 once shown.
     */
    private int show(Context context, Callback back, int msgWhat, int Gravity, View v) {
        if (context == null || v == null) return -1;
        // The earlier dialog's dismiss goes to its own callback with its own code before Interface
        // and mWhat are overwritten below.
        if (mDialog != null) close();
        mDialog = new MyDialog(context, R.style.MyDialogStyle);
        // Neither the back key nor an outside tap can dismiss it; in this class only close calls
        // dismiss.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(v, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        ));
        mDialog.setOnDismissListener(this);
        Interface = back;
        mWhat = msgWhat;
        Window W = mDialog.getWindow();
        // Interface and mWhat are already set on this path, so the callback is recorded even
        // though nothing is shown, and showLoad schedules no timeout.
        if (W == null) return -2;
        WindowManager.LayoutParams lp = W.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;//根据内容大小
        W.setGravity(Gravity);
        W.setAttributes(lp);
        W.setWindowAnimations(com.wellebex.mykj.R.style.PopWindowAnimStyle);//配置PopWindowAnimStyle,修改top,dow从下或上滑出的样式
        mDialog.show();
        return 0;
    }


    /**
     * Reports cancel, then close reports dismiss, so a cancelled dialog sends both events in that
     * order with the same code.
     */
    private final View.OnClickListener onCancelBtn = new View.OnClickListener() {
        public void onClick(View v) {
            if (Interface != null) Interface.onlxDialogCancel(mWhat);
            close();
        }
    };
    /**
     * With a callback, commit is only reported and the dialog stays open until the callback calls
     * close. Without a callback, the dialog simply closes.
     */
    private final View.OnClickListener onCommitBtn = new View.OnClickListener() {
        public void onClick(View v) {
            if (Interface != null) Interface.onlxDialogCommit(mWhat);
            else close();
        }
    };

    /**
     * onlxDialogDismiss is never sent from here; it comes only from close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    // 自定义Dialog类
    private class MyDialog extends Dialog {
        public MyDialog(Context context) {
            super(context);
        }

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
            super(context, cancelable, cancelListener);
        }
    }


    //倒计时关闭提示框用
    private final MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends Handler {
        /**
         * The manager is held weakly, so a queued timeout does not keep it reachable.
         */
        private WeakReference<lxDialog> mWeakDialog;

        private MyHandler(lxDialog dialog) {
            mWeakDialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lxDialog L = mWeakDialog.get();
            if (L == null) return;
            // Whatever callback is current at delivery gets the message code, and the dialog is
            // not closed here.
            if (L.Interface != null) L.Interface.onlxDialogTimeOut(msg.what);
        }

        /**
         * Drops every pending message with this what code.
         */
        public void delMsg(int index) {
            this.removeMessages(index);
        }

        public void sendDelayMsg(int code, long delayMillis) {
            this.sendEmptyMessageDelayed(code, delayMillis);
        }

        public void sendMsg(int code) {
            Message M = new Message();
            M.what = code;
            this.sendMessage(M);
        }
    }
}
