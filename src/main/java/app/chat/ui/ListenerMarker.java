package app.chat.ui;

import android.content.DialogInterface;

// Passed (as null) to the constructors of UserListFragment's inner classes
public class ListenerMarker implements android.content.DialogInterface.OnClickListener
{

    public void onClick(DialogInterface dialogInterface, int which)
    {
    }
}
