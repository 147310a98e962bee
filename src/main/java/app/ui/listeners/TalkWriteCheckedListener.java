/*
 * Records which radio button is checked by storing its child index in the activity's selectedIndex
 * on every check change.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.RadioGroup;

import me.calrivik.chat.activity.TalkWriteNew;

public class TalkWriteCheckedListener  implements RadioGroup.OnCheckedChangeListener
{
    public final TalkWriteNew.LoadPermitListTask holder;

    public TalkWriteCheckedListener(TalkWriteNew.LoadPermitListTask holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        View rb = group.findViewById(group.getCheckedRadioButtonId());
        // This is the position among all of the group's children, so any non-radio child before
        // the buttons shifts it. When the check is cleared, the id is -1, no view is found, and
        // the index becomes -1.
        int idx = group.indexOfChild(rb);
        holder.activity.selectedIndex = idx; // 선택 순번
    }
}
