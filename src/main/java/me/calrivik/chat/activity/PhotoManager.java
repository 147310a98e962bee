/*
 * Runs a photo album screen: it fetches the user's uploaded photos from a server into a grid, adds
 * a new photo from the gallery or camera, deletes a photo, and returns an approved photo to the
 * calling activity. onCreate wires the views and then calls loadProfileImage and loadPhotoList.
 * loadPhotoList attaches a fresh empty list and adapter and starts LoadPhotosTask, which posts the
 * stored user identifiers and fills the list from the reply. showPhotoSourceDialog launches a
 * picker with request code 14, and onActivityResult turns its result into selectedBitmap and
 * starts UploadPhotoTask. The adapter's delete button runs DeletePhotoTask, and a successful
 * upload or delete reloads the list. The tasks pass their state through activity fields: response,
 * loadingDialog, resultCode, resultMessage and progressDialog.
 */
package me.calrivik.chat.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lock.LockAwareActivity;
import app.chat.core.model.PhotoItem;
import app.chat.BitmapUtils;
import app.chat.BorderTransformation;
import app.chat.LoadingDialog;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import common.util.AppUtil;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.calrivik.chat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind the album screen; it also acts as its own pull-to-refresh listener, and every
 * refresh rebuilds the list from the server.
 */
public class PhotoManager extends LockAwareActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Requested together in onCreate under request code 100, only on API 23 and later.
     */
    public static final String[] requiredPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Filled by onActivityResult and read by UploadPhotoTask on its background thread;
     * loadProfileImage resets it to null, and that also runs after each successful upload.
     */
    public Bitmap selectedBitmap;
    public ImageView userPhoto;

    /**
     * Written by DeletePhotoTask in the background and read in its onPostExecute; if the reply
     * lacks "success" or "message", the values from an earlier delete stay in place.
     */
    public int resultCode;
    public String resultMessage="";

    /**
     * Shared by DeletePhotoTask and LoadPhotosTask: each overwrites it in doInBackground and reads
     * it in onPostExecute, where null counts as a network failure.
     */
    public JSONObject response = null;

    /**
     * Overwritten by the onPreExecute of both the delete and list tasks and dismissed in their
     * onPostExecute; the upload task uses progressDialog instead.
     */
    public LoadingDialog loadingDialog ;
    public ProgressDialog progressDialog;

    /**
     * Static handle to the running activity, set in onCreate; the tasks and adapter use it for
     * dialogs, Picasso and preference reads.
     */
    public static Context currentContext;

    public LinearLayout listLayout, infoLayout;
    /**
     * photoList and adapter are always replaced together by loadPhotoList; LoadPhotosTask appends
     * to whatever list this field holds when it finishes.
     */
    public List<PhotoItem> photoList;
    public PhotoAdapter adapter;
    public GridView gridView;

    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.photo_manager);
        // FLAG_SECURE keeps this window out of screenshots and blanks its preview in the
        // recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); //프라이버시 보안처리

        // Must be set before any listener or task below runs, because they all read currentContext
        // instead of this.
        currentContext = this;

        // Runtime permission prompts exist only from API 23; on older versions the manifest grants
        // these at install.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            requestPermissions(requiredPermissions,100);
        }

        TextView txtPageTitle = findViewById(R.id.txt_page_title);
        txtPageTitle.setText(getString(R.string.photo_album));

        RelativeLayout laySubBack = findViewById(R.id.lay_back);
        laySubBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppUtil.checkNetwork(currentContext);

        TextView txtInfoAdd = (TextView) findViewById(R.id.txtInfoAdd);
        // Html.fromHtml renders the markup inside the string resource, so the info text can carry
        // formatting.
        txtInfoAdd.setText(Html.fromHtml(getString(R.string.photo_manager_info)));

        // Opens WebContents and hands over the page title and URL through the goTitle and goUrl
        // extras.
        txtInfoAdd.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                String goTitle = getResources().getString(R.string.talk_permit_info);
                String goUrl = "https://app.service.example/chat/web_g5_one.php?bo_table=terms&wr_id=13";
                Intent intent = new Intent(currentContext, WebContents.class);
                intent.putExtra("goTitle", goTitle);
                intent.putExtra("goUrl", goUrl);
                startActivity(intent);

            }
        });


        listLayout =  findViewById(R.id.lay_list);
        infoLayout =  findViewById(R.id.lay_info);



        gridView = findViewById(R.id.list);

        swipeRefresh = findViewById(R.id.swipe_container);
        // A pull gesture calls onRefresh, which reloads the whole list; LoadPhotosTask turns the
        // spinner off again.
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_orange_light,
                android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright);


        userPhoto = (ImageView)findViewById(R.id.user_photo);


        // The edit button and the profile image both open the same gallery-or-camera chooser.
        Button createPostButton = findViewById(R.id.btnEdit); // 사진 수정 버튼 초기화
        createPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog(PhotoManager.this);
            }
        });
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhotoSourceDialog(PhotoManager.this);
            }
        });

        // loadProfileImage only shows the fixed default image, and loadPhotoList starts the
        // asynchronous fetch that fills the grid.
        loadProfileImage();
        loadPhotoList();

    } // onCreate END

    /**
     * Clears the picked bitmap and loads a fixed default image into userPhoto, 200 by 200,
     * center-cropped and passed through BorderTransformation. Because onPostExecute of the upload
     * calls this too, the preview set in onActivityResult is replaced by the default image after a
     * successful upload.
     */
    public final void loadProfileImage(){

        selectedBitmap=null;
        String profileImgUrl = "http://img.service.example/files/profile_no2.png";

        // Picasso loads on its own threads and sets the image into the view later, so this method
        // returns before the image appears.
        RequestCreator vr = Picasso.with(this).load(profileImgUrl);
        // Picasso requires resize before centerCrop; crop without a target size throws when the
        // request is built.
        vr.resize(200, 200);

        vr.centerCrop();

        vr.transform(new BorderTransformation(0, 16,Color.parseColor("#46C97E")));

        vr.into(userPhoto, null);



    } // loadProfileImage END

    public void onPickImage(View view) {
    }

    /**
     * Request code 14 is the one showPhotoSourceDialog uses for both the gallery and the camera,
     * so both paths end here. When BitmapUtils yields no bitmap, nothing happens; any other
     * request code goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode==14) {
            selectedBitmap = BitmapUtils.getImageFromResult(this, resultCode, data);
            if (selectedBitmap != null) {
                // The picked image is shown as a preview first and is then uploaded straight away,
                // without another confirmation.
                userPhoto.setImageBitmap(selectedBitmap);
                if(selectedBitmap==null) {
                    AlertDialog. Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                    alert_confirm.setTitle(R.string.infor).setMessage(R.string.photo_select_no);
                    alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert_confirm.show();
                }
                // 사진 업로드
                else {
                    new UploadPhotoTask().execute();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    } // onActivityResult END


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch(requestCode){

            case 100:
                for(int i = 0; i<permissions.length; i++) {
                    switch(permissions[i]){

                        case Manifest.permission.READ_EXTERNAL_STORAGE:

                            break;
                        case Manifest.permission.CAMERA:

                            break;

                    }
                }
                break;
        }
    }


    // 프로필 사진 업데이트
    public class UploadPhotoTask extends AsyncTask {
        /**
         * Returned by doInBackground; it stays null if building a part throws or if the post
         * yields nothing, and onPostExecute reports both cases as a network failure.
         */
        public String uploadResponse = null;

        // You should perform long running tasks in a background thread using AsyncTask
        @Override
        public Object doInBackground(Object[] params) {

            // Text parts are encoded as UTF-8, so non-ASCII preference values reach the server
            // intact.
            Charset chars = Charset.forName("UTF-8");


            MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            try {
                // The same four identifying fields (user_sno, user_uuid, device "A", app "HT1") go
                // with the list and delete requests too, but those tasks send them as a form map
                // instead of multipart.
                StringBody user_sno = new StringBody(AppUtil.getPreference(currentContext, "user_sno"), chars);
                StringBody user_uuid = new StringBody(AppUtil.getPreference(currentContext, "user_uuid"), chars);
                StringBody user_device = new StringBody("A", chars); // A : 안드로이드, I : IOS
                StringBody user_app = new StringBody("HT1", chars);

                multipart.addPart("user_sno", user_sno);
                multipart.addPart("user_uuid", user_uuid);
                multipart.addPart("user_device", user_device);
                multipart.addPart("user_app", user_app);

                // Without a bitmap the form is still posted, just without the file part.
                if(selectedBitmap!=null) {
                    // The file name is built from the stored user_sno, so a user_sno of "42"
                    // uploads as "42.jpg".
                    String s3ObjectName = AppUtil.getPreference(currentContext, "user_sno")+".jpg";
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();

                    // JPEG quality starts at 100 and drops by 10 per pass while the output is over
                    // 400 KB, down to quality 0 at the lowest. The check uses integer division, so
                    // 409,600 bytes (400) stops the loop and 410,624 bytes (401) runs another pass.
                    int options = 100;
                    selectedBitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);

                    /* 용량이 클 경우 화질을 낮춰 다시 압축 */
                    while(stream.toByteArray().length/1024 > 400 && options > 0) { //400kb 정도
                        options -= 10;
                        // Without the reset, each new compress would append to the earlier bytes,
                        // and the size check would count both images.
                        stream.reset();
                        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, options, stream);
                    }

                    // The bracketed field name bf_file[] posts the file as an element of an array
                    // field.
                    multipart.addPart("bf_file[]", new ByteArrayBody(stream.toByteArray(), s3ObjectName));

                    uploadResponse = AppUtil.postMultipart("https://app.service.example/chat/photo_write.php", multipart);
                } else {
                    uploadResponse = AppUtil.postMultipart("https://app.service.example/chat/photo_write.php", multipart);
                }

            } catch (final UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            return uploadResponse;
        }

        @Override
        public void onPostExecute(Object result) {
            String res = (String) result;

            // The spinner from onPreExecute is dismissed before any outcome is shown, so the
            // screen can be used again in every branch.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (res == null) {
                AppUtil.showFailMessage(PhotoManager.this, getString(R.string.internet_nogood));
            } else {
                try {
                    JSONObject jObj = new JSONObject(res);
                    // A "success" of 0 is a failure and shows the server's message; any other
                    // integer, such as 1 or 2, counts as success. A missing key throws and ends in
                    // the catch below.
                    final int tag = jObj.getInt("success");
                    final String message = jObj.getString("message");

                    if( tag == 0) {

                        AlertDialog. Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                        alert_confirm.setTitle(R.string.fail).setMessage(message);
                        alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alert_confirm.show();

                    } else {
                        // On success the default image comes back and the grid reloads, so the new
                        // photo shows up with the status the server gives it.
                        loadProfileImage();
                        loadPhotoList();

                        // An empty server message falls back to the generic success string; any
                        // other message is shown as a long toast in the middle of the screen.
                        if(message.equals("")) {
                            AppUtil.showOkMessage(PhotoManager.this, getString(R.string.join_ok));
                        } else {
                            Toast toast = Toast.makeText(PhotoManager.this, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }


                    }
                } catch (final Exception e) {
                    // Any parse or dialog error, JSON errors included, is shown as a toast with
                    // the exception text and logged with its class name as the tag.
                    Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e(e.getClass().getName(), e.getMessage(), e);
                }
            }
        }

        @Override
        public void onPreExecute(){
            super.onPreExecute();
            // setCancelable(false) keeps the back button from closing the spinner, so the user
            // waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(PhotoManager.this, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

            progressDialog.setTitle("");
            progressDialog.setMessage(getString(R.string.http_ing));
            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }


    /**
     * Builds a two-item list, gallery first and camera second, and launches the chosen source with
     * request code 14, which onActivityResult matches. It is static and takes the activity
     * explicitly, so it uses c for strings and for startActivityForResult.
     */
    public static void showPhotoSourceDialog(final PhotoManager c){



        ArrayList<String> items = new ArrayList<String>();
        items.add(c.getString(R.string.gellery));
        items.add(c.getString(R.string.camera));
        CharSequence[] labels = items.toArray(new CharSequence[items.size()]);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(c,AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(c.getString(R.string.photo_select));

        alertDialog.setItems(labels, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                // The tapped index picks the label, and the label text, not the index, decides the
                // branch: a label equal to the gallery string opens the gallery, and anything else
                // opens the camera.
                final String selMethod = (String) labels[id];

                if((selMethod.trim()).equals(c.getString(R.string.gellery))){
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    c.startActivityForResult(Intent.createChooser(intent,"Gellery"), 14);
                }
                else{
                    // The camera intent carries no output location, so the image comes back only
                    // in the result Intent delivered to onActivityResult.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    c.startActivityForResult(intent, 14);
                }
            }
        });
        alertDialog.show();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();

    }




    /**
     * Adapter that renders each PhotoItem as a row_manager cell; the item id is just the position,
     * and the holder pattern keeps view lookups off the scroll path.
     */
    public class PhotoAdapter extends BaseAdapter {

        public Activity activity;
        public List<PhotoItem> items;
        public PhotoAdapter(Activity activity, List<PhotoItem> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int location) {
            return items.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            final ViewHolder holder;
            // A row is inflated only when no recycled view is offered; the holder is stored as the
            // view's tag so the reuse branch can fetch it back.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.row_manager, null);

                holder = new ViewHolder();

                holder.thumbnail = (ImageView) vi.findViewById(R.id.imgFile);
                holder.chatButton = (TextView) vi.findViewById(R.id.btnChat);
                holder.deleteButton = (ImageView) vi.findViewById(R.id.btnDel);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Captured as final for the listeners below; they are set again on every bind, so a
            // recycled row always acts on its current item.
            final PhotoItem item = items.get(position);

            // Picasso cancels any earlier request aimed at the same ImageView, so a slow load from
            // this row's earlier item can't overwrite the new thumbnail.
            RequestCreator vr = Picasso.with(currentContext).load(item.pThum);

            vr.into(holder.thumbnail, null);

            // A tap branches on pOk: "Y" returns the photo to the caller, "R" shows the rejected
            // notice, and any other value shows the in-review notice.
            holder.thumbnail.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {

                        /* 프로필 사진 선택 */
                        if( item.pOk.equals("Y")) {
                            Intent intent = new Intent();
                            intent.putExtra("photo_url", item.pThum);
                            intent.putExtra("photo_image", item.pOnly);
                            // The caller gets the thumbnail URL and pOnly.
                            setResult(RESULT_OK,intent);
                            // finish right after setResult hands RESULT_OK and the extras back to
                            // the caller's onActivityResult.
                            finish();
                        }
                        // 거절
                        else if( item.pOk.equals("R")) {

                            AlertDialog. Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                            alert_confirm.setTitle(R.string.infor).setMessage(R.string.photo_no);
                            alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert_confirm.show();
                        }
                        // 검토중
                        else {
                            AlertDialog. Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                            alert_confirm.setTitle(R.string.infor).setMessage(R.string.photo_ing);
                            alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            alert_confirm.show();
                        }


                }
            });

            // Y : 승인, R : 거절, 그 외 : 검토중
            if( item.pOk.equals("Y")) {
                // The background follows the same three-way split on pOk as the tap handler:
                // approved, rejected, or anything else as pending.
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_b);
            } else if( item.pOk.equals("R")) {
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_f);
            } else {
                holder.chatButton.setBackgroundResource(R.drawable.bg_talk_ing);
            }

            // Deleting always needs confirmation: only the positive button starts DeletePhotoTask
            // with this item's pSno, and cancel just closes the dialog.
            holder.deleteButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {



                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                    alert_confirm.setTitle(R.string.confirm);
                    alert_confirm.setMessage(R.string.photo_delete_ok);
                    alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new DeletePhotoTask().execute(item.pSno);
                        }
                    }).setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 'No'
                            return;
                        }
                    });

                    AlertDialog alert = alert_confirm.create();
                    alert.show();
                }
            });






            // The label text comes from pView, set again on every bind so recycled rows don't keep
            // an older item's text.
            holder.chatButton.setText(item.pView);

            return vi;

        }

        /**
         * Holds the three child views of a row, found once when it is inflated.
         */
        public class ViewHolder{
            public ImageView thumbnail;
            public TextView chatButton;
            public ImageView deleteButton;

        }

    };


    /**
     * Deletes one photo on the server: execute gets the photo's pSno, the reply's success and
     * message go into the activity fields, and a result of 1 reloads the grid.
     */
    public class DeletePhotoTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            loadingDialog = LoadingDialog.showLoading(currentContext, true);
        }

        @Override
        public Object doInBackground(Object[] params) {
            // The caller must pass the id as a String as the first argument; a call with no
            // arguments or another type fails here on the background thread.
            String p_sno = (String) params[0];

            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("p_sno", p_sno);
            postDataParams.put("user_sno", AppUtil.getPreference(currentContext, "user_sno"));
            postDataParams.put( "user_uuid", AppUtil.getPreference(currentContext, "user_uuid"));
            postDataParams.put("user_device",  "A");
            postDataParams.put("user_app",  "HT1");
            // The reply is stored in the shared response field; LoadPhotosTask writes the same
            // field, so the two tasks reuse one slot.
            response = AppUtil.postForJson("https://app.service.example/chat/photo_delete.php",postDataParams);

            if(response != null) {
                try {
                    resultCode = response.getInt("success");
                    resultMessage = response.getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (response == null) {
                AppUtil.showFailMessage(PhotoManager.this, getString(R.string.internet_nogood));
            } else {
                // Only a success of exactly 1 counts here, unlike the upload, where any value
                // other than 0 succeeds. A reply of success 2 shows its message as a failure here
                // but would count as success for an upload.
                if(resultCode == 1){
                    loadPhotoList();

                } else {
                    AlertDialog. Builder alert_confirm = new AlertDialog.Builder(currentContext, AlertDialog.THEME_HOLO_LIGHT);
                    alert_confirm.setTitle(R.string.infor).setMessage(resultMessage);
                    alert_confirm.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert_confirm.show();
                }

            }
        }

    } // DeletePhotoTask END


    /**
     * The grid is bound to a new empty list before the fetch starts, so it clears at once and
     * fills when LoadPhotosTask finishes. This runs from onCreate, on refresh, and after each
     * successful upload or delete.
     */
    public final void loadPhotoList() {

        photoList = new ArrayList<PhotoItem>();

        adapter = new PhotoAdapter(this, photoList);
        gridView.setAdapter(adapter);
        new LoadPhotosTask().execute();
    }

    @Override
    public void onRefresh() {
        loadPhotoList();
    }


    public class LoadPhotosTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadingDialog = LoadingDialog.showLoading(currentContext, true);
        }

        @Override
        public Object doInBackground(Object[] params) {


            HashMap<String, String> postDataParams = new HashMap<String, String>();

            postDataParams.put( "user_sno", AppUtil.getPreference(currentContext, "user_sno"));
            postDataParams.put( "user_uuid", AppUtil.getPreference(currentContext, "user_uuid"));
            postDataParams.put("user_device",  "A");
            postDataParams.put("user_app",  "HT1");
            // Overwrites the shared response field, which onPostExecute then reads.
            response = AppUtil.postForJson("https://app.service.example/chat/photo_list.php",postDataParams);

            if(response != null) {
                try {
                    response.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result) {

            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }

            // The swipe spinner is stopped every time, whether a pull gesture or another caller
            // started the load.
            swipeRefresh.setRefreshing(false);

            // On a failed request only a message is shown, and the list and info layouts keep
            // their earlier visibility.
            if (response == null) {
                AppUtil.showFailMessage(PhotoManager.this, getString(R.string.internet_nogood));
            } else {
                try {

                    JSONArray messages = response.getJSONArray("data_list");
                    // An empty data_list swaps the grid for the info panel that explains how to
                    // add photos.
                    if(messages.length()==0 ){

                        // INVISIBLE keeps the grid's space, unlike GONE.
                        listLayout.setVisibility(View.INVISIBLE);
                        infoLayout.setVisibility(View.VISIBLE);

                    } else {
                        for (int i=0; i< messages.length(); i++) {

                            // Each entry must be a JSON object holding every key read below; one
                            // missing key throws. For example, if the third entry lacks p_view,
                            // the first two are already in photoList but the catch hides the grid.
                            JSONObject jObj = (JSONObject) messages.get(i);
                            PhotoItem item = new PhotoItem();
                            item.pSno = jObj.getString("p_sno");
                            item.pOk = jObj.getString("p_ok"); // Y : 승인, R : 거절, 그 외 : 검토중
                            item.pView = jObj.getString("p_view");

                            item.pThum = jObj.getString("p_thum");
                            item.pImage = jObj.getString("p_image");

                            jObj.getString("p_wdate");
                            item.pOnly = jObj.getString("p_only");

                            // The list is changed in place, and it is the same list the adapter
                            // holds, so only a notify is needed to show it.
                            photoList.add(item);
                        }

                        // GONE removes the info panel from the layout entirely once there is at
                        // least one photo to show.
                        listLayout.setVisibility(View.VISIBLE);
                        infoLayout.setVisibility(View.GONE);

                        // Without this call the grid would keep showing the empty list it was
                        // bound to in loadPhotoList.
                        adapter.notifyDataSetChanged();
                    }


                }catch (JSONException ex) {
                    ex.printStackTrace();
                    // Any parse failure is shown the same way as an empty album: grid hidden, info
                    // panel visible.
                    listLayout.setVisibility(View.INVISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                }


            }
        }



    } // LoadPhotosTask END


} // PhotoManager end
