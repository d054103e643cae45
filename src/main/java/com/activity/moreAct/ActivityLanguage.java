/*
 * Shows a scrollable list of 18 language rows under a top bar and lets the user pick the app
 * language. onCreate builds the rows in a fixed order, lays them out in layoutSubviews, then marks
 * the row that matches the language stored through zxingLocal. Two maps link each row uid to a
 * two-letter language code in both directions. A row tap reaches onlxSetItemCallback, which looks
 * up the code, moves the mark with selLanguage, stores the code and announces the change. The top
 * bar's left button and the system back both just finish the activity.
 */
package com.activity.moreAct;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.activity.lgApplication;
import com.activity.lgBaseActivity;
import com.wellebex.mykj.R;
import com.lgUtil.MyFirebaseMessagingService;
import com.lgUtil.lgUtil;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityLanguage extends lgBaseActivity implements lxSetItem.Callback, lxTopView.Callback {

    private static final String TAG = "ActivityLanguage";

    public static final float TVHSl = 0.11f;
    public static final float IndSl = 0.025f;

    /**
     * Maps a code to a uid for selLanguage, and languageIndexMap is its exact inverse. Adding a
     * language needs a new uid constant, an entry in both maps and a row in onCreate, or taps and
     * the check mark fall out of step.
     */
    public Map<String, Integer> languageKeyMap = null;
    public Map<Integer, String> languageIndexMap = null;

    private static final int MarksNRText = 6;
    private ScrollView mScrollV = null;
    /*-- Item View -----------------------------*/
    private FrameLayout m_itemView = null;
    // title
    private lxTopView m_topView = null;

    /**
     * Row uids. selLanguage compares them with the values in languageKeyMap, and languageIndexMap
     * is keyed by them.
     */
    private static final int eUidChinese = 1;
    private static final int eUidEnglish = 2;
    private static final int eUidGerman = 3;
    private static final int eUidFrench = 4;
    private static final int eUidItalian = 5;
    private static final int eUidSpanish = 6;
    private static final int eUidRussian = 7;
    private static final int eUidGreek = 8;
    private static final int eUidFinnish = 9;
    private static final int eUidDanish = 10;
    private static final int eUidPortuguese = 11;
    private static final int eUidSlovak = 12;
    private static final int eUidSwedish = 13;
    private static final int eUidBulgarian = 14;
    private static final int eUidCroatian = 15;
    private static final int eUidCzech = 16;
    private static final int eUidPolish = 17;
    private static final int eUidHungarian = 18;

    private final List<lxSetItem> ItemList = new ArrayList<>();

    /*----------------------------------------------------------------*/
    private float mTbH = 0;
    private float mTbW = 0;
    private float mTiH = 0;

    /*----------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreateView: ");
        setContentView(R.layout.activity_language);
        // Pairs with the finishActivity call in onDestroy.
        lgApplication.getInstance().addActivity(this);
        lgUtil.setAttributes(this,true);

        m_topView = findViewById(R.id.LanguageTopView);
        mScrollV = findViewById(R.id.LanguageScrollView);
        m_itemView = findViewById(R.id.LanguageItemView);
        m_topView.setTitle(getString(R.string.lu_more_language));
        m_topView.setLeftImage(R.mipmap.equipment_nav_jian);
        // The maps must exist before selLanguage runs at the end of onCreate and before any row
        // can be tapped.
        initLanguageMap();

        ItemList.clear();

        // Each row carries its uid constant, which is how selLanguage and onlxSetItemCallback
        // recognise it; labels are read once here from string resources.
        lxSetItem Chinese = new lxSetItem(this, eUidChinese, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_simple_chinese), false, true);
        lxSetItem English = new lxSetItem(this, eUidEnglish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_english), false, true);

        lxSetItem German = new lxSetItem(this, eUidGerman, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_german), false, true);
        lxSetItem French = new lxSetItem(this, eUidFrench, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_french), false, true);
        lxSetItem Italian = new lxSetItem(this, eUidItalian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_italian), false, true);
        lxSetItem Spanish = new lxSetItem(this, eUidSpanish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_spanish), false, true);
        lxSetItem Russian = new lxSetItem(this, eUidRussian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_russian), false, true);
        lxSetItem Greek = new lxSetItem(this, eUidGreek, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_greek), false, true);
        lxSetItem Finnish = new lxSetItem(this, eUidFinnish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_finnish), false, true);
        lxSetItem Danish = new lxSetItem(this, eUidDanish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_danish), false, true);
        lxSetItem Portuguese = new lxSetItem(this, eUidPortuguese, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_portuguese), false, true);
        lxSetItem Slovak = new lxSetItem(this, eUidSlovak, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_slovak), false, true);
        lxSetItem Swedish = new lxSetItem(this, eUidSwedish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_swedish), false, true);
        lxSetItem Bulgarian = new lxSetItem(this, eUidBulgarian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_bulgarian), false, true);
        lxSetItem Croatian = new lxSetItem(this, eUidCroatian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_croatian), false, true);
        lxSetItem Czech = new lxSetItem(this, eUidCzech, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_czech), false, true);
        lxSetItem Polish = new lxSetItem(this, eUidPolish, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_polish), false, true);
        // The last row differs from the others only in its final constructor argument.
        lxSetItem Hungarian = new lxSetItem(this, eUidHungarian, MarksNRText, R.mipmap.more_icon_help, getString(R.string.lu_more_language_magyar), false, false);

        // Insertion order is display order: layoutSubviews stacks the rows top to bottom in this
        // sequence.
        ItemList.add(Chinese);
        ItemList.add(English);
        ItemList.add(German);
        ItemList.add(French);
        ItemList.add(Italian);
        ItemList.add(Spanish);
        ItemList.add(Russian);
        ItemList.add(Greek);
        ItemList.add(Finnish);
        ItemList.add(Danish);
        ItemList.add(Portuguese);
        ItemList.add(Slovak);
        ItemList.add(Swedish);
        ItemList.add(Bulgarian);
        ItemList.add(Croatian);
        ItemList.add(Czech);
        ItemList.add(Polish);
        ItemList.add(Hungarian);

        // These marks are provisional. selLanguage below overwrites them for any code found in
        // languageKeyMap, but if the stored code is unknown these two settings stay in place.
        Chinese.setRightImg(R.mipmap.icon_102);
        English.setRightImg(-1);

        layoutSubviews();
        String language = zxingLocal.getLanguage(this);
        selLanguage(language);
    }

    /**
     * Sizes the top bar and scroll view from the display metrics and stacks every row inside
     * m_itemView. On a notch screen the bar height is added to the usable height, so the top bar's
     * share grows. With heightPixels 2000 and no notch, tbH is 2000 × 0.11 = 220 and the scroll
     * view starts at y 220.
     */
    void layoutSubviews() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean isNotchScrren = lgUtil.isNotchScreen(this);
        float BarH = lgUtil.getBarHeight(this);
        float NBarH = isNotchScrren ? BarH : 0.0f;

        float W = dm.widthPixels;
        float H = dm.heightPixels + NBarH;

        float tbH = H * TVHSl;
        // The scroll view's height is the pixel height minus the status bar and the bar height
        // from lgUtil, not H minus tbH.
        float taH = dm.heightPixels - lgUtil.getStatusBarHeight1(this) - BarH;

        {
            mTbH = tbH - BarH;
            mTbW = dm.widthPixels - 2.5f * mTbH;
            mTiH = 0.5f * mTbH;
        }

        lgUtil.setViewFLayout(0, 0, W, tbH, m_topView);
        lgUtil.setViewFLayout(0, tbH, W, taH, mScrollV);
        float nTvW = 89f;
        float nTvH = lgUtil.scaledWidth(W, nTvW);
        {
            float tvH = nTvH;
            float tvW = W;

            // Removing existing children first lets this method run again without adding a row
            // that already has a parent, which Android rejects with an exception.
            m_itemView.removeAllViews();
            float tvM = 0.0f;

            // Rows are placed back to back with no gap: row i starts at i × tvH. With tvH 100, the
            // 18th row starts at 1700 and ends at 1800.
            for (lxSetItem lx : ItemList) {
                // A null entry is skipped without leaving a gap, since tvM only advances for added
                // rows.
                if (lx == null) {
                    continue;
                }
                m_itemView.addView(lx);
                // Gives each row this activity as its callback, which is how taps reach
                // onlxSetItemCallback.
                lx.setInterface(this);
                lgUtil.setViewFLayout(0, tvM, tvW, tvH, lx);

                tvM += tvH;
            }
        }
    }

    /**
     * Fills both lookup tables, and each uid from 1 to 18 appears once in each, with the same code
     * on both sides.
     */
    private void initLanguageMap() {
        languageKeyMap = new HashMap<>();
        languageKeyMap.put("zh", eUidChinese);
        languageKeyMap.put("en", eUidEnglish);
        languageKeyMap.put("de", eUidGerman);
        languageKeyMap.put("fr", eUidFrench);
        languageKeyMap.put("it", eUidItalian);
        languageKeyMap.put("es", eUidSpanish);
        languageKeyMap.put("ru", eUidRussian);
        languageKeyMap.put("el", eUidGreek);
        languageKeyMap.put("fi", eUidFinnish);
        languageKeyMap.put("da", eUidDanish);
        languageKeyMap.put("pt", eUidPortuguese);
        languageKeyMap.put("sk", eUidSlovak);
        languageKeyMap.put("sv", eUidSwedish);
        languageKeyMap.put("bg", eUidBulgarian);
        languageKeyMap.put("hr", eUidCroatian);
        languageKeyMap.put("cs", eUidCzech);
        languageKeyMap.put("pl", eUidPolish);
        languageKeyMap.put("hu", eUidHungarian);
        languageIndexMap = new HashMap<>();
        languageIndexMap.put(eUidChinese, "zh");
        languageIndexMap.put(eUidEnglish, "en");
        languageIndexMap.put(eUidGerman, "de");
        languageIndexMap.put(eUidFrench, "fr");
        languageIndexMap.put(eUidItalian, "it");
        languageIndexMap.put(eUidSpanish, "es");
        languageIndexMap.put(eUidRussian, "ru");
        languageIndexMap.put(eUidGreek, "el");
        languageIndexMap.put(eUidFinnish, "fi");
        languageIndexMap.put(eUidDanish, "da");
        languageIndexMap.put(eUidPortuguese, "pt");
        languageIndexMap.put(eUidSlovak, "sk");
        languageIndexMap.put(eUidSwedish, "sv");
        languageIndexMap.put(eUidBulgarian, "bg");
        languageIndexMap.put(eUidCroatian, "hr");
        languageIndexMap.put(eUidCzech, "cs");
        languageIndexMap.put(eUidPolish, "pl");
        languageIndexMap.put(eUidHungarian, "hu");
    }

    /**
     * Marks the row whose uid matches the code and clears the mark on every other row. For "de",
     * languageKeyMap yields 3, so the German row gets icon_102 and the rest get -1.
     */
    private void selLanguage(String language) {
        for (lxSetItem lx : ItemList) {
            int key = lx.getUid();
            try {
                // An unknown or null code makes get return null, and unboxing it for == throws.
                // The empty catch swallows this, so for such a code no row is touched and the
                // earlier marks stay.
                if (key == languageKeyMap.get(language)) {
                    lx.setRightImg(R.mipmap.icon_102);
                } else {
                    lx.setRightImg(-1);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onBackPressed() {
        onReturn();
    }

    private void onReturn() {
        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The top bar reports clicks only while the activity is resumed. onPause clears this
        // again, so a click after pause does not reach OnlxTopViewBtnClick.
        m_topView.Interface = this;
    }

    @Override
    protected void onPause() {
        m_topView.Interface = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        lgApplication.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void OnlxTopViewBtnClick(lxTopView sender, lxTopView.Type opt) {
        if (opt == lxTopView.Type.Left) {
            onReturn();
        }
    }

    @Override
    public void onlxSetItemCallback(lxSetItem sender) {
        if (sender == null) {
            return;
        }
        {
            // With uid 4 the code is "fr": the French row is marked, "fr" is stored through
            // zxingLocal, then the refresh event is posted and the FCM token is uploaded.
            int uid = sender.getUid();
            String language = languageIndexMap.get(uid);
            selLanguage(language);
            // The code is stored before the event is posted, so anything handling the refresh
            // event can already read it through zxingLocal.getLanguage.
            zxingLocal.setLanguage(this, language);
            EventBus.getDefault().post("EVENT_REFRESH_LANGUAGE");
            MyFirebaseMessagingService.uploadFCMPushToken(this.getApplicationContext());

        }
    }
}
