/*
 * Robolectric tests for sign-up and profile editing in ProfileActivity, and for PhotoManager,
 * which the profile opens to choose a photo. Tests fill the form through its fields, press save,
 * then read the stub server's Store and local preferences. Validation is checked one message at a
 * time through the dialog each failed save shows. Photo choices travel back to the profile by hand
 * with receiveResult.
 */
package me.calrivik.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.ui.chat.DeviceIdProvider;
import common.util.AppUtil;
import me.calrivik.chat.R;
import me.calrivik.chat.SplashScreen;
import stubserver.Store;

/** Issue 4: sign-up and profile edit (ProfileActivity). */
public class ProfileTest extends ScreenTest {

    @Test
    public void signUpFromLauncherStoresTheNewMember() {
        // The permit preference is set before the splash opens; the test then expects the splash
        // to start ProfileActivity.
        context().getSharedPreferences("chat_permit", Context.MODE_PRIVATE).edit().putString("permit", "Y").commit();
        open(SplashScreen.class);
        // A one-slot array lets the lambda keep the intent it found, since a captured local must
        // be effectively final.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ProfileActivity.class.getName(), next[0].getComponent().getClassName());
        ProfileActivity p = open(ProfileActivity.class, next[0]);
        // The form loads behind a progress dialog; fields are filled only once it is gone.
        idleUntil(() -> !p.progressDialog.isShowing());
        assertEquals(View.VISIBLE, p.layTerms.getVisibility());

        p.edtName.setText("Sora");
        p.radioSexF.performClick();
        // Positions map to stored values here: age 5 becomes 22, subject 3 the join_4 text, mind 2
        // becomes "2".
        p.spn_age.setSelection(5);
        p.spn_sub.setSelection(3);
        p.spn_mind.setSelection(2);
        p.chkTerms.setChecked(true);
        p.chkPrivacy.setChecked(true);
        p.chkGps.setChecked(true);
        p.btSave.performClick();
        idleUntil(p::isFinishing);

        Store.User u = server.store.userByName("Sora");
        assertEquals("F", u.sex);
        assertEquals("22", u.age);
        assertEquals(string(R.string.join_4), u.subject);
        assertEquals("2", u.mind);
        // The new member's number and name are saved locally, and the splash screen is started
        // again.
        assertEquals("" + u.sno, AppUtil.getPref(context(), "user_sno"));
        assertEquals("Sora", AppUtil.getPref(context(), "user_name"));
        assertEquals(string(R.string.join_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(SplashScreen.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void blockedDeviceCannotSignUp() {
        // Creating the provider fills its static deviceId, which the stopped user is given so the
        // server sees this device as blocked.
        new DeviceIdProvider(context());
        Store.User old = server.store.addUser("Old" + server.store.nextUser, "M", "30");
        old.uuid = DeviceIdProvider.deviceId.toString();
        old.stopped = true;
        try {
            ProfileActivity p = open(ProfileActivity.class);
            assertEquals("This device has been blocked from joining.", confirm());
            assertTrue(p.isFinishing());
        } finally {
            old.uuid = ""; // the server outlives this test: later sign-ups from this device must pass
        }
    }

    @Test
    public void termsLinksAndBackDuringSignUp() {
        ProfileActivity p = open(ProfileActivity.class);
        idleUntil(() -> !p.progressDialog.isShowing());
        // The privacy link opens TermsActivity at index 1.
        p.txtPrivacy.performClick();
        Intent terms = nextStarted();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(1, terms.getIntExtra("index", -1));

        // Older dialogs are cleared so confirm reads the one that back opens.
        clearDialogs();
        p.onBackPressed();
        assertEquals(string(R.string.join_info), confirm());
        assertTrue(p.isFinishing());
    }

    @Test
    public void eachFieldCheckShowsItsMessage() {
        ProfileActivity p = open(ProfileActivity.class);
        idleUntil(() -> !p.progressDialog.isShowing());
        String[] expected = new String[1];
        // Each save clears old dialogs, presses save and confirms the one dialog shown. Checks
        // come in this order: empty nickname, one-letter nickname, age, subject, mind, terms,
        // privacy, location.
        Runnable save = () -> {
            clearDialogs();
            p.btSave.performClick();
            assertEquals(expected[0], confirm());
        };
        expected[0] = string(R.string.join_nick);
        save.run();
        assertTrue(p.edtName.hasFocus());
        p.edtName.setText("A");
        expected[0] = string(R.string.join_215);
        save.run();
        p.edtName.setText("Rosa");
        expected[0] = string(R.string.join_age);
        save.run();
        p.spn_age.setSelection(3);
        expected[0] = string(R.string.join_subject);
        save.run();
        p.spn_sub.setSelection(1);
        // Choosing female makes mind required; switching back to male passes that check with no
        // mind chosen.
        p.radioSexF.performClick();
        expected[0] = string(R.string.join_mind_not);
        save.run();
        p.radioSexM.performClick();
        expected[0] = string(R.string.join_a_terms);
        save.run();
        p.chkTerms.setChecked(true);
        expected[0] = string(R.string.join_a_private);
        save.run();
        p.chkPrivacy.setChecked(true);
        expected[0] = string(R.string.join_a_gps);
        save.run();

        // a nickname the server refuses: its message, and the screen stays
        p.chkGps.setChecked(true);
        // Mina already exists in the Store, so only the server refuses it, after every local check
        // has passed.
        p.edtName.setText("Mina");
        expected[0] = "That nickname is already taken.";
        save.run();
        assertTrue(!p.isFinishing());
    }

    @Test
    public void editProfileFillsTheFormKeepsSexAndSaves() {
        Store.User me = member("Rian", "M");
        ProfileActivity p = open(ProfileActivity.class);
        // With a member signed in the screen edits; the name appearing shows the profile has
        // loaded.
        idleUntil(() -> me.name.equals(p.edtName.getText().toString()));
        assertEquals(View.VISIBLE, p.layInfo.getVisibility());
        assertEquals("20", p.spn_age.getSelectedItem());
        assertEquals("Chat", p.spn_sub.getSelectedItem());
        assertTrue(p.radioSexM.isChecked());

        // Sex cannot change while editing: the tap is undone and a toast explains why.
        p.radioSexF.performClick();
        assertTrue(p.radioSexM.isChecked());
        assertEquals(string(R.string.join_sex), ShadowToast.getTextOfLatestToast());

        // Age position 13 is stored as 30; saving finishes the screen without starting another.
        p.spn_age.setSelection(13);
        p.btSave.performClick();
        idleUntil(p::isFinishing);
        assertEquals("30", me.age);
        assertEquals("30", AppUtil.getPref(context(), "user_age"));
        assertNull(nextStarted());
    }

    @Test
    public void sexTapAfterAFailedProfileLoadOnlyWarns() {
        member("Sol", "F");
        // Points the app at an address where connecting fails, so loading the profile ends with
        // the internet_nogood toast.
        System.setProperty(AppUtil.SERVER_PROPERTY, "http://127.0.0.1:1");
        ProfileActivity p = open(ProfileActivity.class);
        idleUntil(() -> string(R.string.internet_nogood).equals(ShadowToast.getTextOfLatestToast()));
        // Even with no loaded profile the screen treats the member as editing and refuses the
        // change.
        p.radioSexF.performClick();
        assertTrue(p.radioSexM.isChecked());
        assertEquals(string(R.string.join_sex), ShadowToast.getTextOfLatestToast());
    }

    /** Photo manager job: from the profile, upload by camera, wait for approval, choose it, save. */
    @Test
    public void photoChosenInPhotoManagerBecomesTheProfilePhoto() {
        Store.User me = member("Rian", "M");
        ProfileActivity p = open(ProfileActivity.class);
        idleUntil(() -> me.name.equals(p.edtName.getText().toString()));
        // The photo button starts PhotoManager for a result with request code 472.
        p.findViewById(R.id.btnEdit).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult call = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(472, call.requestCode);
        PhotoManager m = open(PhotoManager.class, call.intent);
        idleUntil(() -> m.infoLayout.getVisibility() == View.VISIBLE);

        clearDialogs();
        m.findViewById(R.id.btnEdit).performClick();
        // Item 1 of PhotoManager's menu starts the camera; its result is faked with a 40 by 30
        // bitmap in the data extra.
        shadowOf(alert()).clickOnItem(1);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(m).getNextStartedActivityForResult();
        Intent shot = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(m).receiveResult(camera.intent, Activity.RESULT_OK, shot);
        idleUntil(() -> m.photoList.size() == 1 && m.listLayout.getVisibility() == View.VISIBLE);
        Store.Photo photo = server.store.photos.get(server.store.photos.size() - 1);
        assertEquals(me.sno, photo.user);

        clearDialogs();
        // A photo awaiting review only shows the photo_ing notice when tapped.
        thumbnail(m, 0).performClick();
        assertEquals(string(R.string.photo_ing), confirm());

        // Once approved and refreshed, the same tap returns the photo's key and finishes the
        // manager.
        server.store.reviewPhoto(photo.sno, "Y");
        m.onRefresh();
        idleUntil(() -> m.photoList.size() == 1 && "Y".equals(m.photoList.get(0).pOk));
        thumbnail(m, 0).performClick();
        assertTrue(m.isFinishing());
        Intent picked = shadowOf(m).getResultIntent();
        assertEquals(photo.key, picked.getStringExtra("photo_image"));

        // The key reaches the profile through its original request intent; saving then stores it
        // as the member's photo.
        shadowOf(p).receiveResult(call.intent, Activity.RESULT_OK, picked);
        p.btSave.performClick();
        idleUntil(p::isFinishing);
        assertEquals(photo.key, me.photoKey);
    }

    @Test
    public void photoMenuDeletesTheProfilePhoto() {
        Store.User me = member("Rian", "M");
        // Giving the member a key and paths makes the profile show a photo, so item 1 of its menu
        // marks that photo for deletion.
        me.photoKey = "u" + me.sno + ".jpg";
        me.image = "/files/member/" + me.photoKey;
        me.thumb = "/files/member/thum_" + me.photoKey;
        ProfileActivity p = open(ProfileActivity.class);
        idleUntil(() -> p.hasPhoto);
        assertEquals(me.photoKey, p.photoImage);
        clearDialogs();
        p.findViewById(R.id.btnEdit).performClick();
        shadowOf(alert()).clickOnItem(1);
        assertEquals("Y", p.photoDeleteFlag);
        // Deletion takes effect only on save, which empties the member's key.
        p.btSave.performClick();
        idleUntil(p::isFinishing);
        assertEquals("", me.photoKey);
    }

    @Test
    public void refusedPhotoIsExplainedAndCanBeDeleted() {
        Store.User me = member("Rian", "M");
        Store.Photo photo = new Store.Photo();
        // Builds a refused photo, status R, by hand with the Store's next sequence number.
        photo.sno = server.store.seq++;
        photo.user = me.sno;
        photo.key = "p" + photo.sno + ".jpg";
        photo.image = "/files/member/" + photo.key;
        photo.thumb = "/files/member/thum_" + photo.key;
        photo.ok = "R";
        server.store.photos.add(photo);

        PhotoManager m = open(PhotoManager.class);
        idleUntil(() -> m.photoList.size() == 1);
        clearDialogs();
        // Tapping a refused photo explains the refusal instead of choosing it.
        thumbnail(m, 0).performClick();
        assertEquals(string(R.string.photo_no), confirm());

        row(m, 0).findViewById(R.id.btnDel).performClick();
        assertEquals(string(R.string.photo_delete_ok), confirm());
        // With the only photo deleted the info layout shows again.
        idleUntil(() -> m.infoLayout.getVisibility() == View.VISIBLE);
        assertTrue(!server.store.photos.contains(photo));
    }

    private static View row(PhotoManager m, int position) {
        // Builds the row with no view to reuse, so the test does not depend on the grid having
        // laid out its children.
        return m.adapter.getView(position, null, m.gridView);
    }

    private static View thumbnail(PhotoManager m, int position) {
        return row(m, position).findViewById(R.id.imgFile);
    }
}
