/*
 * Opens NoticeWeb for the tapped row of the notice list, passing the row's sno as wr_id and the
 * activity's boTable as bo_table.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.model.ChatUserInfo;
import me.calrivik.chat.activity.NoticeActivity;
import me.calrivik.chat.activity.NoticeWeb;

// =======================================================================
// 클래스명 : NoticeItemClickListener
// 기능설명 : when an item is clicked
// =======================================================================
public class NoticeItemClickListener implements AdapterView.OnItemClickListener {

    public final NoticeActivity owner;

    public NoticeItemClickListener(NoticeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // The row is read back from the adapter and cast to ChatUserInfo, so any other item type
        // would throw ClassCastException.
        ChatUserInfo currentItem = (ChatUserInfo) adapter.getAdapter().getItem(position);

        Intent intent = new Intent(owner, NoticeWeb.class);
        intent.putExtra("wr_id", currentItem.sno);
        intent.putExtra("bo_table", owner.boTable);
        owner.startActivity(intent);
    }
}
