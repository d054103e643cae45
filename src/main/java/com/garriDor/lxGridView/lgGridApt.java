/*
 * Holds a list of lgGridItem entries and shows them as a grid whose cells are grouped under
 * headers by each entry's headerId. The list is filled from disk folders through loadItem,
 * loadItems and LoadFileItem, or from an lxIpc file list through setList; getView and
 * getHeaderView then bind cells and headers by index into that same list. Edit mode is switched
 * through setEdit or turnEdit, and each switch clears all selections. Selection can then be
 * changed per entry, per group or for the whole list, read back as paths or ids, or deleted. The
 * isCloudFile flag changes which image each cell loads, makes the getCloud* methods return data,
 * and stops Updata from pruning. Header buttons report their clicks through the SectionBtnCbk
 * listener held in Interface.
 */
package com.garriDor.lxGridView;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellebex.mykj.R;
import com.ixviVan.lxIpc;
import com.lgUtil.LgFile;
import com.lgUtil.lgUtil;
import com.garriDor.lxGridLib.sghSimpleAdapter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Implements sghSimpleAdapter to supply header views and header ids next to the normal cells. It
 * also implements View.OnClickListener and registers itself on every header button.
 */
public class lgGridApt extends BaseAdapter implements sghSimpleAdapter, View.OnClickListener
{
    /* \brief 日志TAG. */
    private static final String TAG = "lgGridApt";

    /* \brief 时间格式. */
    private static final String mformatType = "yyyy-MM-dd HH:mm:ss";

    /* \brief 显示列表. */
    private final List<lgGridItem> mList = new ArrayList<>();

    /* \brief 程序上下文. */
    private Context Ctx = null;

    /* \brief 布局填充器. */
    private LayoutInflater mInflater = null;

    /* \brief 相册查看View. */
    private GridView mGridView = null;

    /* \brief VH尺寸. */
    private Point VSize = new Point(0, 0);
    /**
     * onClick calls onlgGridAptSectionBtnCbk with the holder of the header whose button was
     * pressed, so the listener can read that group's Section.
     */
    public interface SectionBtnCbk
    {
        /**
         * \brief 按钮事件回调.
         */
        void onlgGridAptSectionBtnCbk(lgGridApt apt, HvHolder HvTag);

        /**
         * \brief 删除云文件回调.
         * \param FIds      删除的文件ID
         */
        boolean onDeleteCloudFile(StringBuffer FIds);

    }

    /* \brief 按钮点击回调. */
    public SectionBtnCbk Interface = null;

    /**
     * When true, cells load previewPath or savePath instead of path, the getCloud* methods return
     * ids instead of null, and Updata keeps every entry.
     */
    public boolean isCloudFile = false;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * \brief VHolder.
     */
    public static class VHolder
    {
        /*--------------------------------------------------------------------------------------*/
        /*-                                    定义与属性                                    -*/
        /*--------------------------------------------------------------------------------------*/
        /* \brief 当前所属分组. */
        public long Section;
        /* \brief 当前位置信息. */
        public int Position;
        /* \brief 当前背景图. */
        public ImageView BgImg;
        /* \brief 当前缩略图. */
        public ImageView ThImg;
        /* \brief 当前选择图. */
        public ImageView SelImg;
        /* \brief 当前文本. */
        public TextView Text;

        /*--------------------------------------------------------------------------------------*/
        /*-                                    Object接口支持                                   -*/
        /*--------------------------------------------------------------------------------------*/
        @Override
        public String toString()
        {
            // Falls back to empty text so the holder can be logged before its views are bound.
            String Txt = (Text == null) ? "" : Text.getText().toString();
            return String.format(Locale.ENGLISH, "Section:%-3d   Position:%-3d   Text:%s",
                    Section, Position, Txt);
        }
    }

    /**
     * \brief HeaderVHolder.
     */
    public static class HvHolder
    {
        /*--------------------------------------------------------------------------------------*/
        /*-                                    定义与属性                                    -*/
        /*--------------------------------------------------------------------------------------*/
        /* \brief 当前所属ID. */
        public long Section;
        /* \brief 当前标题. */
        public TextView Title;
        /* \brief 当前分隔线. */
        public View Line;
        /* \brief 当前按钮. */
        public TextView Btn;

        /*--------------------------------------------------------------------------------------*/
        /*-                                     公共方法                                     -*/
        /*--------------------------------------------------------------------------------------*/
        /**
         * \brief 按钮状态刷新.
         */
        public void updataBtnState(Context Ctx, boolean IsAll)
        {
            // Does nothing if it is called before the header's button has been bound.
            if ((Btn == null) || (Ctx == null))
            {
                return;
            }
            // IsAll true means every entry of the group is selected and shows the
            // Album_Section_NorAll string; otherwise the button shows Album_Section_SelAll.
            Btn.setText(Ctx.getString(
                    IsAll ? R.string.Album_Section_NorAll :
                            R.string.Album_Section_SelAll));
        }

        /*--------------------------------------------------------------------------------------*/
        /*-                                    Object接口支持                                   -*/
        /*--------------------------------------------------------------------------------------*/
        @Override
        public String toString()
        {
            String Txt = (Title == null) ? "" : Title.getText().toString();
            return String.format(Locale.ENGLISH, "Section:%-3d   Title:%s",
                    Section, Txt);
        }
    }

    @Override
    public String toString()
    {
        // Logs index, headerId and title of each non-null entry at info level, then returns
        // Object's default string. Any call to this method therefore also writes the whole list to
        // the log.
        for (int i = 0; i < mList.size(); i++)
        {
            final lgGridItem Item = mList.get(i);
            if (Item == null)
            {
                continue;
            }
            Log.i(TAG, String.format(Locale.ENGLISH, "List[%3d]: [%-3d] %s", i,
                    Item.headerId, Item.title));
        }
        return super.toString();
    }

    /*--------------------------------------------------------------------------------------*/
    /*-                                     公共方法                                     -*/
    /*--------------------------------------------------------------------------------------*/

    /* \brief 是否编辑 */
    private boolean IsEdit = false;

    /**
     * \brief 获取编辑状态.
     * \return 编辑状态
     */
    public boolean isEdit()
    {
        return IsEdit;
    }

    /**
     * \brief 设置编辑状态.
     * \param IsEdit    编辑状态  1 : 编辑
     *                              0 : 退出编辑
     *                           其他 : 翻转编辑模式
     * \return 编辑状态
     */
    public boolean setEdit(int IsEdit)
    {
        // Values 0 and 1 set the mode directly; any other value, for example 2 or -1, flips it
        // through turnEdit. Both paths end in setEdit(boolean), so selections are cleared either
        // way, and the mode after the change is returned.
        if ((IsEdit == 0) || (IsEdit == 1))
        {
            setEdit(IsEdit == 1);
        }
        else
        {
            turnEdit();
        }
        return this.IsEdit;
    }

    /**
     * \brief 设置编辑状态.
     * \param IsEdit    是否编辑
     */
    public void setEdit(boolean IsEdit)
    {
        // Every change of mode, including setting the same mode again, clears all selections
        // through setAllSel(0), so a new edit session starts with nothing selected.
        this.IsEdit = IsEdit;
        this.setAllSel(0);
        this.notifyDataSetChanged();
    }

    /**
     * \brief 翻转编辑模式.
     * \return 返回编辑模式
     */
    public boolean turnEdit()
    {
        this.setEdit(!IsEdit);
        return this.IsEdit;
    }

    /**
     * \brief 选择状态检查.
     * \return 有选择 ? true : false
     */
    public boolean hasSel()
    {
        // Stops at the first selected entry; an empty list or a list of only nulls gives false.
        for (lgGridItem Item : mList)
        {
            if (Item == null)
            {
                continue;
            }
            if (Item.IsSel)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * \brief 是否有非选择状态.
     */
    public boolean hasNotSel()
    {
        // Stops at the first unselected entry; an empty list gives false, so setAllSel(3) on an
        // empty list resolves to 0.
        for (lgGridItem Item : mList)
        {
            if (Item == null)
            {
                continue;
            }
            if (!Item.IsSel)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * \brief 设置全选状态.
     * \return 是否有选择
     */
    public boolean setAllSel(int AllSel)
    {
        // Mode 0 clears every entry and mode 1 selects every entry. Mode 3 selects all unless all
        // are already selected, in which case it clears them. Any other value inverts each entry.
        // Returns whether at least one entry is selected afterwards.
        boolean IsSel = false;
        // 判断全选
        if (AllSel == 3)
        {
            // Example: three entries with one unselected make hasNotSel true, so AllSel becomes 1
            // and all three are selected. Calling again finds none unselected, so AllSel becomes 0
            // and all three are cleared.
            AllSel = hasNotSel() ? 1 : 0;
        }
        for (lgGridItem Item : mList)
        {
            if (Item == null)
            {
                continue;
            }
            if ((AllSel == 0) || (AllSel == 1))
            {
                Item.IsSel = (AllSel == 1);
            }
            else
            {
                Item.IsSel = !Item.IsSel;
            }
            if (Item.IsSel)
            {
                IsSel = true;
            }
        }
        // Redraws even when nothing changed, so cells and header buttons always match the new
        // state.
        this.notifyDataSetChanged();
        return IsSel;
    }

    /**
     * \brief 获取选择数量.
     * \return 选择数量
     */
    public int getSelCount()
    {
        int Sels = 0;
        synchronized (mList)
        {
            for (lgGridItem Item : mList)
            {
                if (Item == null)
                {
                    continue;
                }
                if (Item.IsSel)
                {
                    Sels += 1;
                }
            }
        }
        return Sels;
    }

    /**
     * Returns null for local lists and an empty buffer when Position is outside the list.
     * Otherwise the buffer holds that entry's fId in decimal.
     */
    public StringBuffer getCloudItem(int Position) {
        if(!isCloudFile) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        synchronized (mList) {
            lgGridItem Item = (lgGridItem) getItem(Position);
            if (Item == null)
            {
                return sb;
            }
            sb.append(Item.fId);
        }
        return sb;
    }
    /**
     * Builds a comma-separated list of selected fIds in list order; for example, selected ids 12
     * and 40 give "12,40". With no selection it returns an empty buffer, and for local lists it
     * returns null.
     */
    public StringBuffer getCloudSelItems() {
        if(!isCloudFile) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int Sels = 0;
        synchronized (mList) {
            for (lgGridItem Item : mList) {
                if (Item == null) {
                    continue;
                }
                if (Item.IsSel) {
                    long fId = Item.fId;
                    // Sels counts only appended ids, so a separator goes before every id except
                    // the first.
                    sb.append((Sels == 0) ? "" : ",").append(fId);
                    Sels++;
                }
            }
        }
        return sb;
    }

    /**
     * \brief 获取云选择元素ID集和.
     * \return 选择元素ID集合.
     */
    public List<String> getCloudSelItemId()
    {
        // Same selected ids as getCloudSelItems, but each one is its own decimal string in a list;
        // returns null for local lists and an empty list when nothing is selected.
        if(!isCloudFile)
        {
            return null;
        }
        List<String> fidList = new ArrayList<>(0);
        synchronized (mList)
        {
            for (lgGridItem Item : mList)
            {
                if (Item == null)
                {
                    continue;
                }
                if (Item.IsSel)
                {
                    fidList.add(String.format(Locale.ENGLISH, "%d", Item.fId));
                }
            }
        }
        return fidList;
    }

    /**
     * \brief 删除图片.
     */
    public void delItem(int Position)
    {
        synchronized (mList)
        {
            // getItem returns null for an out-of-range Position, which leaves both the disk and
            // the list untouched.
            lgGridItem Item = (lgGridItem) getItem(Position);
            if (Item == null) //没有元素
            {
                return;
            }
            // Deletes the file at the entry's path from storage before dropping the entry from the
            // list.
            LgFile.deleteFile(Item.path);
            mList.remove(Item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * \brief 删除选定图片.
     */
    public void delSelItem()
    {
        // Shorthand that deletes the selection and redraws at once.
        delSelItem(true);
    }

    /**
     * \brief 删除选定图片.
     */
    public void delSelItem(boolean IsShow)
    {

        synchronized (mList)
        {
            // Removes through the iterator so entries can be dropped while walking the list
            // without a ConcurrentModificationException. Each selected entry runs its own delete()
            // before it is removed.
            Iterator<lgGridItem> ItemPtr = mList.iterator();
            //noinspection WhileLoopReplaceableByForEach
            while (ItemPtr.hasNext())
            {
                lgGridItem Item = ItemPtr.next();
                if (Item == null) //没有元素
                {
                    continue;
                }
                if (Item.IsSel)
                {
                    Item.delete();
                    ItemPtr.remove();
                }
            }
        }
        // Passing false lets a caller make several changes and redraw only once at the end.
        if (IsShow)
        {
            this.notifyDataSetChanged();
        }
    }

    /**
     * \brief 列表更新（文件不存在，就更新）.
     */
    public void Updata()
    {
        // In local mode, drops every entry whose checkExists() reports false. The redraw only
        // happens when at least one entry was removed.
        boolean IsShow = false;
        synchronized (mList)
        {
            Iterator<lgGridItem> ItemPtr = mList.iterator();
            while (ItemPtr.hasNext())
            {
                lgGridItem Item = ItemPtr.next();
                // 云文件或空元素或元素存在
                if (isCloudFile || (Item == null) || Item.checkExists())
                {
                    continue;
                }
                IsShow = true;
                ItemPtr.remove();
            }
        }
        if (IsShow)
        {
            this.notifyDataSetChanged();
        }
    }

    /**
     * \brief 判断分组是否有选择.
     * \param Section 所属分组ID
     * \return 有选择 ? true : false
     */
    public boolean sectionHasSel(long Section)
    {
        synchronized (mList)
        {
            // Checks only entries whose headerId equals Section and stops at the first selected
            // one; a group with no entries gives false.
            for (lgGridItem Item : mList)
            {
                if ((Item == null) || (Item.headerId != Section))
                {
                    continue;
                }
                if (Item.IsSel)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * \brief 判断分组是否全选.
     * \param Section 所属分组ID
     * \return 全选 ? true : false
     */
    public boolean sectionIsAllSel(long Section)
    {
        // IsAll becomes true only after a member of the group is seen, so a group with no entries
        // gives false. Example: members selected and selected give true; members selected and
        // unselected return false at the second member.
        boolean IsAll = false;
        synchronized (mList)
        {
            for (lgGridItem Item : mList)
            {
                if ((Item == null) || (Item.headerId != Section))
                {
                    continue;
                }
                IsAll = true;
                if (!Item.IsSel)
                {
                    return false;
                }
            }
        }
        return IsAll;
    }

    /**
     * \brief 设置分组选择.
     * \param Section 所属分组ID
     * \param IsSel 设置选择状态   选择 : 1   不选 : 0  其他 则转
     */
    public void setSectionSel(long Section, int IsSel)
    {
        // Like setAllSel but limited to one group: 0 clears, 1 selects, and any other value
        // inverts each member. It does not redraw, so the caller must call notifyDataSetChanged.
        for (lgGridItem Item : mList)
        {
            if ((Item == null) || (Item.headerId != Section))
            {
                continue;
            }
            if ((IsSel == 0) || (IsSel == 1))
            {
                Item.IsSel = (IsSel == 1);
            }
            else
            {
                Item.IsSel = !Item.IsSel;
            }
        }
    }

    /**
     * \brief 获取列表路径,用于传递列表.
     * \return 路径字符串
     */
    public String[] getPathArray()
    {
        // Collects every non-null path in list order, keeping duplicates.
        List<String> StrList = new ArrayList<>();
        synchronized (mList)
        {
            for (lgGridItem item : mList)
            {
                if ((item == null) || (item.path == null))
                {
                    continue;
                }
                StrList.add(item.path);
            }
        }
        return StrList.toArray(new String[0]);
    }

    /**
     * \brief 获取指定图片路径列表,用于传递列表.
     * \return 路径字符串
     */
    public String[] getPicPathArray()
    {
        List<String> StrList = new ArrayList<>();
        synchronized (mList)
        {
            for (lgGridItem item : mList)
            {
                // Keeps only the paths that lgUtil.checkFType accepts for the extensions jpg, jpeg
                // and png.
                if ((item == null) || (item.path == null) ||
                        !lgUtil.checkFType(item.path, "jpg", "jpeg", "png"))
                {
                    continue;
                }
                StrList.add(item.path);
            }
        }
        return StrList.toArray(new String[0]);
    }

    /**
     * \brief 获取云列表ID,用于传递列表.
     * \return 文件ID
     */
    public String[] getFileIdsArray()
    {
        // Uses the same filter as getPathArray, so index i here is the fId of the entry whose path
        // is at index i there.
        List<String> fileidStrList = new ArrayList<>();
        synchronized (mList)
        {
            for (lgGridItem item : mList)
            {
                if ((item == null) || (item.path == null))
                {
                    continue;
                }
                fileidStrList.add(String.format(Locale.ENGLISH, "%d", item.fId));
            }
        }
        return fileidStrList.toArray(new String[0]);
    }

    /**
     * \brief 获取指定ID列表，用于传递列表.
     * \return 文件ID
     */
    public String[] getPicFileIdsArray()
    {
        // Uses the same filter as getPicPathArray, so the two arrays line up index by index.
        List<String> fileidStrList = new ArrayList<>();
        synchronized (mList)
        {
            for (lgGridItem item : mList)
            {
                if ((item == null) || (item.path == null) ||
                        !lgUtil.checkFType(item.path, "jpg", "jpeg", "png"))
                {
                    continue;
                }
                fileidStrList.add(String.format(Locale.ENGLISH, "%d", item.fId));
            }
        }
        return fileidStrList.toArray(new String[0]);
    }

    /**
     * \brief 清除列表.
     */
    public void cleanItems()
    {
        // Empties the list without a redraw; the caller must notify.
        mList.clear();
    }

    /**
     * \brief 获取列表.
     * \return 列表
     */
    public List<lgGridItem> getList()
    {
        // Returns the live backing list, not a copy, so changes made through it reach the grid
        // after the next notify.
        return mList;
    }

    /**
     * \brief 加载所有.
     * \param strList 加载的分组列表
     * \param FType 加载的类型
     */
    public int loadItems(String[] strList, lgGridItem.lgFType FType)
    {
        // Treats each string as a folder to list directly, without a group subfolder, so each
        // entry gets time stamp 0. Entries are appended without clearing, sorting or a redraw.
        // Per-folder error codes from loadItem are ignored, and 0 is returned even if every folder
        // failed.
        if (strList == null)
            return -1;

        for (String path : strList)
        {
            loadItem(path, null, FType, false);
        }
        return 0;
    }

    /**
     * 将byte[]按字节移位累加为long
     *
     * @param bytes byte[]
     * @return 累加结果
     */
    private long Byte2long(byte[] bytes) {
        // A null array gives 0.
        if (bytes == null)
            return 0;
        long number = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is sign-extended to int before the shift, and the shift cycles through 0,
            // 8, 16 and 24 every four bytes. For example, bytes {1, 2} give 1 + 512 = 513, and a
            // fifth byte adds in at shift 0 again. Different byte arrays can give the same sum.
            number +=  bytes[i] << (8*(i%4));              // 往高位游
        }
        return number;
    }

    /**
     * \brief 加载列表
     * \param list pack列表
     */
    public void setList(lxIpc.lxFList list) {
        // Replaces the whole list with entries built from the lxIpc list; a null list leaves the
        // grid empty. The list is then sorted and redrawn.
        synchronized (this)
        {
            // 清除
            mList.clear();

            if(list != null)
            {

                // 制作容器
                for (lxIpc.lxFItem item : list.mList)
                {
                    // 元素内容
                    long Time = 0;
                    // A decimal fDateStr is used as the time stamp directly. Otherwise its UTF-8
                    // bytes are folded by Byte2long, so every label still yields a number to hand
                    // to the item.
                    try
                    {
                            // 取数字类型时间戳
                        Time = Long.parseLong(item.fDateStr);
                    }
                    catch (Exception ignored)
                    {
                        // 取字符类型时间戳
                        Time = Byte2long(item.fDateStr.getBytes(StandardCharsets.UTF_8));
                    }
                    // Joins the remote folder and the file name into the path stored as the
                    // entry's first path.
                    String FilePath = lgGridItem.getFolderPath(item.fPath, item.fName);

                    lgGridItem mItem = new lgGridItem(
                                        item.getFid(),
                                        FilePath,
                                        item.fPreview,
                                        item.getSavePath() , // 缓存路径
                                        item.fDateStr,
                                        item.fName,
                                        item.fTimeStr,
                                        Time,
                                        lgGridItem.getFileType(item.fName));

                    // 添加到列表
                    mList.add(mItem);
                }
            }

            // 排列列表
            Collections.sort(mList);

            // 通知更新显示
            this.notifyDataSetChanged();
        }
    }

    /**
     * \brief 加载元素.
     * \param mParent 父路径
     * \param mPath 分组文件夹名
     * \param FType 加载的文件类型
     * \param IsNotify    是否先清除列表
     */
    public int loadItem(String mParent, String mPath, lgGridItem.lgFType FType, boolean IsNotify)
    {
        // Return codes: -1 for an empty parent, -2 when FileIsExists rejects the folder, -3 when
        // it is not a directory, -4 when listing fails, and 0 on success. IsNotify true clears the
        // list first. Matching files are appended without sorting or a redraw.
        synchronized (this)
        {
            if ((mParent == null) || mParent.equals(""))
                return -1;

            String mFolderPath = mParent;

            // 清除
            if (IsNotify)
            {
                mList.clear();
            }

            long timeDate = 0; // 时间戳
            // With no mPath, the parent folder itself is listed and the time stamp stays 0.
            if ((mPath == null) || (mPath.length() <= 0))
            {
                //长度不足，取父类作为不分组标签
            }
            else
            {
                // A numeric folder name such as "12345" becomes stamp 12345; any other name is
                // folded by Byte2long. The same stamp goes to every file in the folder.
                try
                {
                    // 取数字类型时间戳
                    timeDate = Long.parseLong(mPath);
                }
                catch (Exception ignored)
                {
                    // 取字符类型时间戳
                    timeDate = Byte2long(mPath.getBytes(StandardCharsets.UTF_8));
                }

                mFolderPath = lgGridItem.getFolderPath(mParent, mPath);   // 取文件路径
            }

            if (!lgGridItem.FileIsExists(mFolderPath)) // 文件不存在,或者不是路径
            {
                Log.e(TAG, "件夹路径 异常/不存在：" + mFolderPath);
                return -2;
            }

            // 取文件列表

            File file = new File(mFolderPath);

            if (!file.isDirectory())
            {
                Log.e(TAG, "不是文件夹路径：" + mFolderPath);
                return -3;
            }
            // File.list returns null when the folder cannot be read.
            String[] ItemList = file.list();
            // 遍历目标列表
            if (ItemList == null)
            {
                return -4; // 无列表,错误
            }
            Log.i(TAG, "   文件夹: " + mPath + " ["+ FType + "][" + ItemList.length + "] : " + mFolderPath);

            // 遍历目标列表
            for (String ItemStr : ItemList)
            {
                // 分析文件类型
                lgGridItem.lgFType mFType = lgGridItem.getFileType(ItemStr);
                // Only files whose type equals FType become entries. When FType is not TMP, any
                // TMP file met during the scan is deleted from disk.
                if (mFType != FType) {
                    // 删除TMP
                    if (mFType == lgGridItem.lgFType.TMP) {
                        lgGridItem.lgDeleteFile(mFolderPath + "/" + ItemStr);
                    }
                    continue; // 不是目标类型
                }

                Log.i(TAG, String.format(Locale.ENGLISH, "      ++> Hid:%-10d Name:%s",
                        timeDate, ItemStr));

                // 以下为元素内容 -----------------------------------------------------------------

                String ItemPath = lgGridItem.getFolderPath(mFolderPath, ItemStr); //取文件路径
                File itemFile = new File(ItemPath);
                // The formatted time has the shape "yyyy-MM-dd HH:mm:ss". substring(11) drops the
                // date and the space, so the cell shows only the HH:mm:ss part.
                String timeStr = getFileLastModifiedTime(itemFile);
                if (timeStr != null)
                    timeStr = timeStr.substring(11);
                else
                    timeStr = "00:00:00";

                // For a local file, the one file path fills the download, play and save slots, and
                // the fid is 0.
                lgGridItem ItemData = new lgGridItem(
                                            0,          // fid
                                            ItemPath,   // 下载路径
                                            ItemPath,   // 播放路径
                                            ItemPath,   // 保存路径
                                            mPath,      // 完整标签(时间+参数)
                                            ItemStr,    // 时间字符串
                                            timeStr,           // timedate --> 显示标签
                                            timeDate,   // 时间戳
                                            FType);
                // 添加到列表
                mList.add(ItemData);

            }

            return 0;
        }
    }

    public static String getFileLastModifiedTime(File f) {
        Calendar cal = Calendar.getInstance();
        // File.lastModified returns 0 for a missing file, which formats as the epoch. The default
        // locale and time zone are used.
        long time = f.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * \brief 元数据加载.
     */
    public int LoadFileItem(List<String> strList, lgGridItem.lgFType FType)
    {
        // A null or empty input returns -1 before anything is cleared. Each string is a root
        // folder, and each child name under it is loaded as a group subfolder. A layout of
        // root/group/file therefore yields one group per subfolder, which is then sorted; there is
        // no redraw.
        if ((strList == null) || (strList.size() < 1))
        {
            return -1;
        }
        synchronized (this)
        {
            // 清除
            mList.clear();
            // 组建列表
            for (String mPath : strList)
            {
                if (mPath == null) //没有元素
                {
                    continue;
                }
                // Roots that are missing or are not folders are only logged and skipped, so the
                // load goes on with the rest.
                if (!lgGridItem.FileIsExists(mPath)) // 文件不存在,或者不是路径
                {
                    Log.e(TAG, "件夹路径 异常/不存在：" + mPath);
                    continue;
                }
                // 取文件列表
                File file = new File(mPath);
                if (!file.isDirectory())
                {
                    Log.e(TAG, "不是文件夹路径：" + mPath);
                    continue;
                }
                String[] ItemList = file.list();
                // 遍历目标列表
                if (ItemList == null)
                {
                    continue; // 无列表,错误
                }
                Log.i(TAG, "加载路径: " + FType + " [" + ItemList.length + "] : " + mPath);
                // 遍历目标列表
                for (String ItemStr : ItemList)
                {
                    if ((ItemStr == null) || ItemStr.equals(""))
                    {
                        continue; // 无效名字
                    }
                    // The lock is reentrant, so loadItem can take the adapter's monitor again.
                    // IsNotify false lets entries pile up, and a child that is a file returns -3,
                    // which is ignored.
                    loadItem(mPath, ItemStr, FType, false);
                }
            }
            // 排列列表
            Collections.sort(mList);
            return 0;
        }
    }

    /*--------------------------------------------------------------------------------------*/
    /*-                               Activity.ListView接口支持                              -*/
    /*--------------------------------------------------------------------------------------*/

    /**
     * \brief Gridview 构造.
     * \param Ctx       程序上下文
     * \param gridView  GridView
     */
    public lgGridApt(Context Ctx, GridView gridView)
    {
        this.Ctx = Ctx;
        mInflater = LayoutInflater.from(Ctx);
        mGridView = gridView;
        synchronized (mList)
        {
            mList.clear();
        }
    }

    /**
     * \brief Gridview 构造.
     * \param Ctx       程序上下文
     * \param list      需要加载的列表
     * \param gridView  GridView
     */
    public lgGridApt(Context Ctx, List<lgGridItem> list, GridView gridView)
    {
        // Copies the elements of list into the adapter's own list, so later changes to the
        // caller's list are not seen here.
        this.Ctx = Ctx;
        mInflater = LayoutInflater.from(Ctx);
        mGridView = gridView;
        synchronized (mList)
        {
            mList.clear();
            mList.addAll(list);
        }
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null for an out-of-range position instead of throwing; delItem and getCloudItem
        // rely on this null.
        return ((position >= 0) && (position < mList.size())) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        VHolder Tag;
        View Item;

        // A new cell is inflated, its child views are cached in a VHolder kept as the view's tag,
        // and its children are sized from the grid width. Recycled cells reuse the holder and keep
        // their sizes.
        if (convertView == null)
        {
            // 生实例对象
            Tag = new VHolder();
            // 加载布局模板
            Item = mInflater.inflate(R.layout.lx_grid_item, parent, false);
            // 绑定对象数据
            Item.setTag(Tag);
            Tag.BgImg = (ImageView) Item.findViewById(R.id.lxGlViewItemImg);
            Tag.ThImg = (ImageView) Item.findViewById(R.id.lxGlViewItemTyImg);
            Tag.SelImg = (ImageView) Item.findViewById(R.id.lxGlViewItemSelImg);
            Tag.Text = (TextView) Item.findViewById(R.id.lxGlViewItemText);

            // 计算尺寸
            int Num = mGridView.getNumColumns();
            // Example: parent width 1000, 3 columns and spacing 10 give ItemW = (1000 - 20) / 3 ≈
            // 326.7 and ItemH ≈ 326.7 * 0.7 + 10 ≈ 238.7. That gives Tits ≈ 50.3, Sels ≈ 59.7 and
            // Thws ≈ 71.6.
            float ItemW = parent.getWidth();
            float ItemS = mGridView.getHorizontalSpacing();
            ItemW = (ItemW - (Num - 1) * ItemS) / Num;
            float ItemH = ItemW * 0.7f + ItemS;
            float Tits = ItemW / 6.5f;
            float Sels = ItemH / 4.0f;
            float Thws = Sels * 1.2f;
            // 设置尺寸
            lgUtil.setViewALLayout(0.0f, 0.0f, ItemW, ItemH, Item);
            // The image area leaves out the spacing strip at the bottom. Both icons are centred in
            // it, and the text band of height Tits sits at its lower edge.
            float ImgH = ItemH - ItemS;
            lgUtil.setViewFLayout(0.0f, 0.0f, ItemW, ImgH, Tag.BgImg);
            lgUtil.setViewFLayout((ItemW - Thws) / 2f, (ImgH - Thws) / 2f, Thws, Thws, Tag.ThImg);
            lgUtil.setViewFLayout((ItemW - Sels) / 2f, (ImgH - Sels) / 2f, Sels, Sels, Tag.SelImg);
            lgUtil.setViewFLayout(0.0f, ImgH - Tits, ItemW, Tits, Tag.Text);
            // Size is in pixels and follows the band height; with Tits ≈ 50.3 the text is about
            // 31.4 px.
            Tag.Text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tits / 1.6f);
            VSize.set((int) ItemW, (int) ItemH);
        }
        else
        {
            Tag = (VHolder) convertView.getTag();
            Item = convertView;
        }
        // 更新编辑
        onUpdataView(Tag, position);
        // 返回
        return Item;
    }

    /**
     * \brief VH 状态更新.
     */
    public void onUpdataView(VHolder Tag, int position)
    {
        // Positions outside the list leave the holder as it is.
        if ((Tag == null) || (position < 0) || (position >= mList.size()))
        {
            return;
        }
        lgGridItem Item = mList.get(position);
        // 设置 TAG
        Tag.Section     = Item.headerId;
        Tag.Position    = position;
        // 设置文本
        Log.d(TAG, "Item.timeStr "+Item.timeStr);
        Tag.Text.setText(Item.timeStr);
        // 设置图片
        if(isCloudFile)
        {
            String Item_previewPath = Item.previewPath;
            if(Item_previewPath.length()==0)
            {
                String Item_savePath = Item.savePath;
                if(LgFile.IsExists(Item_savePath))
                {
                    Glide.with(Ctx).load(Item_savePath).into(Tag.BgImg);
                }
                else
                {
                    Glide.with(Ctx).load(R.mipmap.alarm_msg_day_preview).into(Tag.BgImg);
                }
            }
            else
            {
                Glide.with(Ctx).load(Item_previewPath).into(Tag.BgImg);
            }
        }
        else
        {
            String ShowPath = Item.path;
            // A CAR entry shows a sibling image named after its path plus ".png", not the file
            // itself.
            if (Item.FType == lgGridItem.lgFType.CAR)
            {
                ShowPath = Item.path + ".png";
            }
            Log.d("preview", "local preview "+ShowPath);
            Glide.with(Ctx).load(ShowPath).into(Tag.BgImg);
        }

        // 设置缩略图标
        boolean IsVideo = false;
        if (Item.FType == lgGridItem.lgFType.REC)
        {
            IsVideo = true;
        }
        // 设置选择状态
        Tag.SelImg.setBackgroundResource(Item.IsSel ? R.mipmap.album_icon_checked : R.mipmap.album_icon_default);
        Tag.SelImg.setVisibility(IsEdit ? View.VISIBLE : View.GONE);
        Tag.ThImg.setVisibility((IsVideo && !IsEdit) ? View.VISIBLE : View.GONE);
    }

    /*--------------------------------------------------------------------------------------*/
    /*-                                   HeadView接口支持                                   -*/
    /*--------------------------------------------------------------------------------------*/
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HvHolder Tag;
        View Item;

        // A new header is inflated, its child views are cached in an HvHolder kept as the tag, and
        // the adapter is registered as the button's click listener.
        if (convertView == null)
        {
            // 生实例对象
            Tag = new HvHolder();
            // 加载布局模板
            Item = mInflater.inflate(R.layout.lx_grid_item_section, parent, false);
            // 绑定对象数据
            Item.setTag(Tag);
            Tag.Title = (TextView) Item.findViewById(R.id.lxGlViewSectionText);
            Tag.Line = Item.findViewById(R.id.lxGlViewSectionLine);
            Tag.Btn = (TextView) Item.findViewById(R.id.lxGlViewSectionSelText);
            Tag.Btn.setOnClickListener(this);
        }
        else
        {
            Tag = (HvHolder) convertView.getTag();
            Item = convertView;
        }
        // The header position indexes mList. The group's title comes from that entry, and in edit
        // mode the button label shows whether the whole group is selected.
        if ((position >= 0) && (position < mList.size()))
        {
            lgGridItem ItemData = mList.get(position);
            Tag.Section = ItemData.headerId;
            Tag.Title.setText(ItemData.title);
            // Storing the holder on the button lets onClick recover which group was pressed.
            Tag.Btn.setTag(Tag);
            Tag.Btn.setVisibility(IsEdit ? View.VISIBLE : View.GONE);
            if (IsEdit)
            {
                Tag.updataBtnState(Ctx, sectionIsAllSel(Tag.Section));
            }
        }
        else
        {
            // An invalid position blanks the header and hides its button.
            Tag.Section = 0;
            Tag.Title.setText("");
            Tag.Btn.setVisibility(View.GONE);
        }
        return Item;
    }

    @Override
    public long getHeaderId(int Position)
    {
        // Entries with equal headerId share one header, so the list must keep each group's entries
        // next to each other.
        return mList.get(Position).headerId;
    }

    @Override
    public void onClick(View view)
    {
        // Clicks from any view other than a header's select button are ignored.
        if (view == null || view.getId() != R.id.lxGlViewSectionSelText)
        {
            return;
        }

        HvHolder HvTag = null;
        // A tag of another type only prints a stack trace and returns, so a misbound button never
        // reaches the listener.
        try
        {
            HvTag = (HvHolder) view.getTag();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

        // The callback runs only when a listener is set and the button carries a holder.
        if (Interface != null && HvTag != null)
        {
            Interface.onlgGridAptSectionBtnCbk(this, HvTag);
        }
    }
}
