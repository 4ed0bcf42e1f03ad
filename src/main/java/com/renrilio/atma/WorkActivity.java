/*
 * Records a field worker's day from one screen: either a leave request with a reason, or a work
 * entry with village, activity, sub-activity, hour range, GPS position, street address and a
 * camera photo. On creation it loads the village and activity lists from the server, fills the
 * spinners, fills the time spinners and tries to read the location. Spinner listeners and the
 * camera flow write their choices into the activity's fields. addWork checks those fields, shrinks
 * and re-encodes the photo in place, and uploads everything as one multipart request. Each request
 * builds its own Retrofit client from the base URL kept in PreferenceHelper and expects a
 * plain-string JSON reply with a boolean "status".
 */
package com.renrilio.atma;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.renrilio.atma.Database.AppExecutor;
import com.renrilio.atma.Interface.APIInterface;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class WorkActivity extends AppCompatActivity {


    //all dynamic permissions
    private static final int ALL_PERMISSIONS_RESULT = 101;



    /**
     * Toggles which of the two form layouts is visible.
     */
    private RadioGroup radioWorkGroup;
    /**
     * The text fields whose trimmed contents are sent with a work entry; txtReason holds the leave
     * reason instead.
     */
    private EditText txtOtherActivity,txtDate,txtLat,txtLong,txtLocation,txtReason;

    private Spinner sVillage, sActivity, sSubActivity,sTimeFrom,sTimeTo;

    /**
     * Server id of the chosen village; "0" means the placeholder row is chosen, and
     * validationSuccess rejects that value.
     */
    private String sSelectedVillage="0";
    private String sSelectedActivity="0";
    /**
     * Both activity ids must be non-"0" unless txtOtherActivity has text.
     */
    private String sSelectedSubActivity="0";


    /**
     * Hour strings "0" to "24" taken from the time spinners; calcHours parses them, so they must
     * stay plain integers.
     */
    private String sSelectedTimeFrom="0";
    private String sSelectedTimeTo="0";
    /**
     * To-hour minus from-hour as a string; it can be negative, and validation requires it to be
     * above zero.
     */
    private String sHours="0";
    private Button btnAdd,btnLeave;

    /**
     * Raw master lists from the server, kept after parseData has built the spinners from them.
     */
    private JSONArray villageArray,activityArray,subActivityArray;
    /**
     * Shared by all requests; showDialog and hideDialog keep it from being shown or dismissed
     * twice.
     */
    ProgressDialog mProgressDialog;
    private LinearLayout layoutWork,layoutLeave;
    private PreferenceHelper preferenceHelper;


    //GPS Part
    GPSTracker gps;
    Context mContext;
    /**
     * Last address found by the geocoder; it keeps its old value when a lookup returns no address.
     */
    private String curLocation;
    private TextView txtHours;
    final String TAG = "GPS";

    private Button btnRefreshLocation;


    //IMAGE CAPTURE CODE
    private ImageView mImageView1;
    private Button btnCamera1;
    private FloatingActionButton mSave1;
    private FloatingActionButton mClear1;

    /**
     * Supplies the disk and network background executors used for image files and the work upload.
     */
    private AppExecutor mAppExcutor;

    /**
     * mTempPhotoPath1 is the file the camera wrote to, or null when there is no photo; validation
     * and the upload both read it.
     */
    private String mTempPhotoPath1,mSavedPhotoPath1;
    /**
     * Rotated, resampled preview of the capture, also the bitmap written out by the save button.
     */
    private Bitmap mResultsBitmap1;

    /**
     * Request code that onActivityResult matches against to accept the camera result.
     */
    private static final int REQUEST_IMAGE_CAPTURE1 = 1;

    /**
     * Request code for the joint storage and camera permission request, answered in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_STORAGE_PERMISSION1 = 8;

    /**
     * Must match the authority of the FileProvider declared in the app manifest, or getUriForFile
     * throws.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.renrilio.atma.fileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        // The up arrow shown here is handled by onOptionsItemSelected, which simply closes the
        // screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressDialog = new ProgressDialog(WorkActivity.this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");


        layoutWork=findViewById(R.id.work_page);
        layoutLeave=findViewById(R.id.leave_page);

        radioWorkGroup=findViewById(R.id.radioWork);
        radioWorkGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The chosen button's label decides the layout, so renaming the "On Duty" text in
                // the layout sends every choice to the leave page.
                int radioId=radioWorkGroup.getCheckedRadioButtonId();
                RadioButton radioButton=findViewById(radioId);

                if(radioButton.getText().equals("On Duty")) {
                    layoutWork.setVisibility(View.VISIBLE);
                    layoutLeave.setVisibility(View.GONE);
                } else {
                    layoutWork.setVisibility(View.GONE);
                    layoutLeave.setVisibility(View.VISIBLE);
                }
                Toast.makeText(WorkActivity.this,radioButton.getText(),Toast.LENGTH_SHORT).show();
            }
        });


        txtReason=findViewById(R.id.leave_detail);

        btnLeave=findViewById(R.id.btnLeave);

        // Sends the user id and the typed reason; nothing is checked first, so an empty reason is
        // sent as is.
        btnLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
                String reason = txtReason.getText().toString();
                String id = preferenceHelper.getID();


                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(preferenceHelper.getBaseUrl())
                        .addConverterFactory(ScalarsConverterFactory.create());

                Retrofit retrofit = builder.build();

                APIInterface apiInterface = retrofit.create(APIInterface.class);

                retrofit2.Call<String> call = apiInterface.addLeave(id, reason);

                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                        Log.i("Responsestring", String.valueOf(response.body()));

                        hideDialog();

                        // Only a 2xx reply with a body is parsed; a reply whose status is false
                        // just closes the dialog and leaves the screen open.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Log.i("onSuccess", response.body().toString());
                                String jsonresponse = response.body().toString();

                                try {
                                    JSONObject jsonObject = new JSONObject(jsonresponse);
                                    Boolean status = jsonObject.getBoolean("status");
                                    if (status) {
                                        Toast.makeText(WorkActivity.this, "Leave Added Successfully!", Toast.LENGTH_SHORT).show();
                                        // Closing the screen is the only sign of success the
                                        // caller gets.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<String> call, Throwable t) {
                        // Network or conversion failure: the dialog is dismissed after the toast
                        // so the user can retry.
                        Toast.makeText(WorkActivity.this, "error", Toast.LENGTH_SHORT).show();
                        Log.e("APIERROR", t.getMessage());
                        hideDialog();
                    }

                });
            }
        });




        mAppExcutor = new AppExecutor();
        mImageView1 = findViewById(R.id.imageView1);

        btnCamera1=findViewById(R.id.btnCamera1);

        mClear1 = findViewById(R.id.clear1);
        mSave1 = findViewById(R.id.Save1);

        btnRefreshLocation = findViewById(R.id.btnRefreshLocation);

        // The preview and its buttons start hidden and only appear after a successful capture.
        mImageView1.setVisibility(View.GONE);
        mClear1.hide();
        mSave1.hide();

        preferenceHelper = new PreferenceHelper(WorkActivity.this);

        sVillage = findViewById(R.id.village);
        sActivity = findViewById(R.id.activity);
        sSubActivity = findViewById(R.id.sub_activity);

        sTimeFrom = findViewById(R.id.time_from);
        sTimeTo = findViewById(R.id.time_to);

        txtHours=findViewById(R.id.txtHours);
        // Needs sTimeFrom, sTimeTo and txtHours already found, because its listeners call
        // calcHours, which writes txtHours.
        loadTime();

        txtOtherActivity = findViewById(R.id.other_activity);
        txtDate=findViewById(R.id.work_date);
        txtLat=findViewById(R.id.latitude);
        txtLong=findViewById(R.id.longitude);
        txtLocation=findViewById(R.id.current_location);

        // Asynchronous; the village and activity spinners stay empty until the reply arrives and
        // parseData runs.
        getMasters();

        // Date goes to the server in day-month-year form, for example 05-03-2024.
        String today=new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        txtDate.setText(today);


        mContext = WorkActivity.this;

        // Permission is requested only when neither fine nor coarse location is granted; with
        // either one the tracker is built at once.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ){

            // Request code 999 is the location case handled in onRequestPermissionsResult, which
            // builds the tracker on a grant.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},999);


        } else {
            Toast.makeText(mContext,"You need have granted permission",Toast.LENGTH_SHORT).show();
            gps = new GPSTracker(mContext,this);
            updateLocation();
        }




        btnRefreshLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null tracker means location permission was never granted here, so asking again
                // is the only useful step.
                if (gps == null) {
                    ActivityCompat.requestPermissions(WorkActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},999);
                    return;
                }
                // Refreshes the tracker's reading before fillLocation copies it into the fields.
                gps.getLocation();
                updateLocation();
            }
        });



        btnCamera1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage and camera permission are needed; missing either one triggers a
                // request for both.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {

                    ActivityCompat.requestPermissions(WorkActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_STORAGE_PERMISSION1);

                } else {
                    launchCamera1();
                }
            }
        });

        mSave1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // File work runs on the disk executor so the UI thread is not blocked; the toast
                // below appears before that work has finished.
                mAppExcutor.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.deleteImageFile(getApplicationContext(), mTempPhotoPath1);
                        // Writes the rotated preview bitmap to a new file and keeps its path.
                        mSavedPhotoPath1 = BitmapUtils.saveImage(getApplicationContext(), mResultsBitmap1);
                    }
                });
                Toast.makeText(WorkActivity.this, "Image Save", Toast.LENGTH_LONG).show();
            }
        });

        mClear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImageView1.setImageResource(0);
                btnCamera1.setVisibility(View.VISIBLE);
                mSave1.hide();
                mClear1.hide();
                // The path is copied before the field is cleared, so the background delete still
                // targets the old file while validation at once treats the photo as missing.
                final String clearedPhotoPath = mTempPhotoPath1;
                mTempPhotoPath1 = null;
                mAppExcutor.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        BitmapUtils.deleteImageFile(getApplicationContext(), clearedPhotoPath);
                    }
                });
                Toast.makeText(WorkActivity.this, "Image Clear", Toast.LENGTH_LONG).show();
            }
        });





        btnAdd = findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("","");
                Toast.makeText(WorkActivity.this, "Add Work", Toast.LENGTH_SHORT).show();
                // Validation, image shrinking and upload all happen inside addWork.
                addWork();
            }
        });




    }

    /**
     * Shows the settings prompt when the tracker reports that no provider can give a location.
     */
    private void updateLocation() {
        if (gps.canGetLocation()) {
            fillLocation();
        } else {
            gps.showSettingsAlert();
        }
    }

    private void fillLocation() {

        // Coordinates go into the text fields as full doubles and are later sent as typed text.
        double latitude = gps.getLatitude();
        double longitude = gps.getLongitude();
        txtLat.setText( Double.toString(latitude));
        txtLong.setText( Double.toString(longitude));


        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            // Runs on the calling thread and can throw IOException when the geocoder service
            // cannot be reached; the coordinates are already filled by then.
            addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result

            int count = addresses.size();
            if(count > 0) {
                // Only the first address line is kept, for example a single street-and-town line.
                String address = addresses.get(0).getAddressLine(0);

                curLocation = address;
            }



            // When no address was ever found curLocation is null, the field shows empty, and
            // validation then blocks the upload.
            txtLocation.setText(curLocation);


        } catch (IOException e) {
            e.printStackTrace();
        }

        Toast.makeText(getApplicationContext(), "Your Location is - \nLat: "
                + latitude + "\nLong: " + longitude, Toast.LENGTH_LONG).show();
    }



    /**
     * Builds every form part before touching the photo, then returns early with a toast if
     * validation fails or the image cannot be decoded.
     */
    private void addWork() {


        if (!validationSuccess()){
            return;
        }



        showDialog();
        // Each text value becomes its own multipart part; the order of arguments to addWork must
        // match the parameters of the interface method.
        RequestBody request_idBody= RequestBody.create(MediaType.parse("multipart/form-data"), preferenceHelper.getID());
        RequestBody districtBody= RequestBody.create(MediaType.parse("multipart/form-data"), preferenceHelper.getDist());
        RequestBody blockBody= RequestBody.create(MediaType.parse("multipart/form-data"), preferenceHelper.getBlock());

        RequestBody dateBody= RequestBody.create(MediaType.parse("multipart/form-data"), txtDate.getText().toString().trim());
        RequestBody latBody= RequestBody.create(MediaType.parse("multipart/form-data"), txtLat.getText().toString().trim());
        RequestBody longBody= RequestBody.create(MediaType.parse("multipart/form-data"), txtLong.getText().toString().trim());
        RequestBody locationBody= RequestBody.create(MediaType.parse("multipart/form-data"), txtLocation.getText().toString().trim());
        RequestBody otherBody= RequestBody.create(MediaType.parse("multipart/form-data"), txtOtherActivity.getText().toString().trim());

        RequestBody villageBody= RequestBody.create(MediaType.parse("multipart/form-data"), sSelectedVillage);
        RequestBody activityBody= RequestBody.create(MediaType.parse("multipart/form-data"), sSelectedActivity);
        RequestBody subBody= RequestBody.create(MediaType.parse("multipart/form-data"), sSelectedSubActivity);

        RequestBody tfrom= RequestBody.create(MediaType.parse("multipart/form-data"), sSelectedTimeFrom);
        RequestBody tto= RequestBody.create(MediaType.parse("multipart/form-data"), sSelectedTimeTo);
        RequestBody hrs= RequestBody.create(MediaType.parse("multipart/form-data"), sHours);




        // Rewrites the captured file in place as a smaller, upright JPEG before it is attached.
        File file=decodeFile(new File(mTempPhotoPath1));
        // A null result means the photo could not be decoded, for example when the file was
        // deleted; the dialog opened above is closed first.
        if (file == null) {
            hideDialog();
            Toast.makeText(getApplicationContext(), "Please Capture Image", Toast.LENGTH_SHORT).show();
            return;
        }
        // The image travels under the form field name "img_file" with the file's own name.
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("img_file",file.getName(), RequestBody.create(MediaType.parse("image/*"),file));

        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(preferenceHelper.getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        APIInterface apiInterface = retrofit.create(APIInterface.class);

        final Call<String> call = apiInterface.addWork(request_idBody,districtBody,blockBody,villageBody, activityBody,subBody,otherBody, dateBody, latBody, longBody, locationBody,tfrom,tto, hrs,fileToUpload);

        // Enqueue is itself asynchronous; Retrofit on Android delivers the callbacks on the main
        // thread, so the toasts and finish below run on the UI thread.
        mAppExcutor.networkIO().execute(new Runnable() {
            @Override
            public void run() {

                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Log.i("Responsestring", String.valueOf(response.body()));

                        hideDialog();

                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Log.i("onSuccess", response.body().toString());
                                String jsonresponse = response.body().toString();

                                try {
                                    JSONObject jsonObject = new JSONObject(jsonresponse);
                                    // A reply with no "status" key lands in the catch and shows
                                    // the same error toast as a false status.
                                    Boolean status = jsonObject.getBoolean("status");
                                    if (status) {
                                        Toast.makeText(WorkActivity.this, "Work Added Successfully!", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        Toast.makeText(WorkActivity.this, "error", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(WorkActivity.this, "error", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Log.i("onEmptyResponse", "Returned empty response");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Toast.makeText(WorkActivity.this, "error", Toast.LENGTH_SHORT).show();
                        Log.e("APIERROR", t.getMessage());
                        hideDialog();
                    }

                });

            }
        });
    }



    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time: village, activity, location, hours, then photo.
     */
    private Boolean validationSuccess(){

        if (sSelectedVillage.equals("0")){
            Toast.makeText(getApplicationContext(), "Please select Village", Toast.LENGTH_SHORT).show();
            return false;
        }

        // A typed "other activity" waives both activity spinners; with the field empty, both
        // spinners need a real choice.
        if (txtOtherActivity.getText().toString().trim().equals("")) {
            if (sSelectedActivity.equals("0") || sSelectedSubActivity.equals("0")) {
                Toast.makeText(getApplicationContext(), "Please Select Activity OR Fill other Activity", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Fewer than two characters counts as no location, which covers a geocoder lookup that
        // never succeeded.
        if(txtLocation.getText().toString().trim().length()<2){
            Toast.makeText(getApplicationContext(), "Location Should Not be Empty, Please Check your GPS", Toast.LENGTH_SHORT).show();
            return false;
        }

        // From 9 to 17 gives 8 and passes; from 17 to 9 gives -8 and equal hours give 0, and both
        // are rejected.
        if (Integer.parseInt(sHours)<=0){
            Toast.makeText(getApplicationContext(), "Please Select Valid Working Hours", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mTempPhotoPath1==null){
            Toast.makeText(getApplicationContext(), "Please Capture Image", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Decodes the photo once for its size only, picks a power-of-two sample size that brings the
     * longest side to 1024 pixels or less, decodes again at that size, rotates it upright and
     * overwrites the original file as JPEG at quality 80. Returns null when the second decode
     * yields no bitmap, otherwise the same File object.
     */
    private File decodeFile(File f) {

        //Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With this flag the decode reads only the header and fills outWidth and outHeight without
        // allocating pixels.
        o.inJustDecodeBounds = true;

        try {
            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The new size we want to scale to
        final int REQUIRED_SIZE = 1024;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;
        // Example: a 4000-pixel longest side gives 1024/4000 = 0.256, log base 0.5 of that is
        // about 1.97, rounded up to 2, so scale is 4 and the image decodes at 1000 pixels. Images
        // already within 1024 keep scale 1.
        if (width_tmp > REQUIRED_SIZE || height_tmp > REQUIRED_SIZE)
            scale = (int) Math.pow(2, (int) Math.ceil(Math.log(REQUIRED_SIZE / (double) Math.max(height_tmp, width_tmp)) / Math.log(0.5)));

        //Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        Bitmap b=null;
        try {
            FileInputStream fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            // Orientation is read from the file's EXIF data before the file is overwritten below;
            // the re-encoded JPEG carries the turn in its pixels instead.
            b = rotateImage(mTempPhotoPath1,b);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (b == null) {
            return null;
        }

        Log.d(TAG, "Width :" + b.getWidth() + " Height :" + b.getHeight());

        //save file on disk
        try {
            // Overwrites the camera's file, so the preview path and the uploaded file are the same
            // file afterwards.
            FileOutputStream fos = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return f;

    }




    /**
     * Fetches the village and activity lists for the user's block code and hands the reply to
     * parseData; on failure only a toast is shown and the spinners stay empty.
     */
    private void getMasters(){
        String bCode=preferenceHelper.getBlock();
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(preferenceHelper.getBaseUrl())
                .addConverterFactory(ScalarsConverterFactory.create());

        Retrofit retrofit = builder.build();

        APIInterface apiInterface = retrofit.create(APIInterface.class);
        retrofit2.Call<String> call = apiInterface.getMasters(bCode);

        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {

                Log.i("Responsestring", String.valueOf(response.body()));

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.i("onSuccess", response.body().toString());
                        String jsonresponse = response.body().toString();
                        parseData(jsonresponse);


                    } else {
                        Log.i("onEmptyResponse", "Returned empty response");
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<String> call, Throwable t) {
                Toast.makeText(WorkActivity.this, "error", Toast.LENGTH_SHORT).show();
                Log.e("APIERROR", t.getMessage());
            }

        });
    }

    /**
     * All three arrays are read before any spinner is filled, so if any key is missing no spinner
     * is loaded at all.
     */
    private void parseData(String jsonresponse){
        try {
            JSONObject jsonObject=new JSONObject(jsonresponse);
            villageArray=jsonObject.getJSONArray("village");
            activityArray=jsonObject.getJSONArray("activity");
            subActivityArray=jsonObject.getJSONArray("sub_activity");

            loadVillageSpinner(villageArray);
            loadActivitySpinner(activityArray);
            loadSubActivitySpinner(subActivityArray);





        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadTime() {
        // hours 0 to 24

        final List myTime = new ArrayList();
        // 25 entries, "0" through "24", so both ends of a full day can be picked.
        for (int i=0;i<25;i++){
            myTime.add(Integer.toString(i));
        }

        // One adapter is shared by both time spinners; each spinner keeps its own selection.
        ArrayAdapter timeAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, myTime);
        // Set Adapter to Spinner
        sTimeFrom.setAdapter(timeAdapter);
        timeAdapter.notifyDataSetChanged();

        sTimeFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(WorkActivity.this, myTime.get(position).toString(), Toast.LENGTH_SHORT).show();

                // Stores the chosen hour, then recomputes the total using whatever the other
                // spinner last reported.
                sSelectedTimeFrom=myTime.get(position).toString();

                calcHours();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Set Adapter to Spinner
        sTimeTo.setAdapter(timeAdapter);
        timeAdapter.notifyDataSetChanged();

        sTimeTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(WorkActivity.this, myTime.get(position).toString(), Toast.LENGTH_SHORT).show();

                sSelectedTimeTo=myTime.get(position).toString();


                calcHours();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Both values are parsed from their stored strings, which start as "0" and only ever hold "0"
     * to "24", so parsing cannot fail here.
     */
    private void calcHours(){
        Integer from = Integer.parseInt(sSelectedTimeFrom);
        Integer to = Integer.parseInt(sSelectedTimeTo);
        // Stored as text because it is sent as a form part and parsed again during validation.
        sHours= Integer.valueOf(to-from).toString();
        txtHours.setText(sHours +" "+"Hours");
    }

    /**
     * Builds parallel id and name lists with a placeholder at index 0, so a spinner position maps
     * straight to its id in villageIDs.
     */
    private void loadVillageSpinner(JSONArray jArr) {

        final List villageIDs = new ArrayList();
        List villageNames = new ArrayList();
        villageIDs.add(0,"0");
        villageNames.add(0,"SELECT VILLAGE");
        try {
            for (int i=0;i<jArr.length();i++){
                JSONObject jObj = jArr.getJSONObject(i);
                // Entry i of the server array goes to position i+1, one past the placeholder,
                // keeping ids and names aligned.
                villageIDs.add(i+1,jObj.getString("id"));
                villageNames.add(i+1,jObj.getString("Village_Name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter villageAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, villageNames);
        // Set Adapter to Spinner
        sVillage.setAdapter(villageAdapter);
        villageAdapter.notifyDataSetChanged();

        sVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(WorkActivity.this, villageIDs.get(position).toString(), Toast.LENGTH_SHORT).show();

                // Choosing the placeholder row sets the id back to "0", which validation rejects.
                sSelectedVillage=villageIDs.get(position).toString();



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Same scheme as the village spinner, reading "training_name" for the visible label and "id"
     * for the value stored in sSelectedActivity.
     */
    private void loadActivitySpinner(JSONArray jArr) {

        final List activityIDs = new ArrayList();
        List activityNames = new ArrayList();
        activityIDs.add(0,"0");
        activityNames.add(0,"SELECT ACTIVITY");
        try {
            for (int i=0;i<jArr.length();i++){
                JSONObject jObj = jArr.getJSONObject(i);
                activityIDs.add(i+1,jObj.getString("id"));
                activityNames.add(i+1,jObj.getString("training_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter activityAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, activityNames);
        // Set Adapter to Spinner
        sActivity.setAdapter(activityAdapter);
        activityAdapter.notifyDataSetChanged();

        sActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(WorkActivity.this, activityIDs.get(position).toString(), Toast.LENGTH_SHORT).show();

                sSelectedActivity=activityIDs.get(position).toString();



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    /**
     * Same scheme again, reading "topic" for the label; the sub-activity list comes from the same
     * reply and is not filtered by the chosen activity.
     */
    private void loadSubActivitySpinner(JSONArray jArr) {

        final List subactivityIDs = new ArrayList();
        List subActivityNames = new ArrayList();
        subactivityIDs.add(0,"0");
        subActivityNames.add(0,"SELECT SUB ACTIVITY");
        try {
            for (int i=0;i<jArr.length();i++){
                JSONObject jObj = jArr.getJSONObject(i);
                subactivityIDs.add(i+1,jObj.getString("id"));
                subActivityNames.add(i+1,jObj.getString("topic"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter subActivityAdapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, subActivityNames);
        // Set Adapter to Spinner
        sSubActivity.setAdapter(subActivityAdapter);
        subActivityAdapter.notifyDataSetChanged();

        sSubActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Toast.makeText(WorkActivity.this, subactivityIDs.get(position).toString(), Toast.LENGTH_SHORT).show();

                sSelectedSubActivity=subactivityIDs.get(position).toString();



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than a successful capture removes the temporary file and clears the
        // path, so validation will ask for a new photo.
        if (requestCode == REQUEST_IMAGE_CAPTURE1 && resultCode == RESULT_OK) {
            processAndSetImage1();
        } else if (mTempPhotoPath1 != null) {

            // Otherwise, delete the temporary image file
            BitmapUtils.deleteImageFile(getApplicationContext(), mTempPhotoPath1);
            mTempPhotoPath1 = null;
        }
    }

    /**
     * Method for processing the captured image and setting it to the ImageView.
     */
    private void processAndSetImage1() {

        // Toggle Visibility of the views
        btnCamera1.setVisibility(View.GONE);
        // The clear button is shown so the user can discard this capture and take another.
        mClear1.show();

        mImageView1.setVisibility(View.VISIBLE);

        // Resample the saved image to fit the ImageView
        mResultsBitmap1 = BitmapUtils.resamplePic(getApplicationContext(), mTempPhotoPath1);
        // Resampling loses the EXIF data, so the rotation is read again from the original file
        // path.
        mResultsBitmap1=rotateImage(mTempPhotoPath1,mResultsBitmap1);

        // Set the new bitmap to the ImageView
        mImageView1.setImageBitmap(mResultsBitmap1);
    }

    /**
     * Returns a new bitmap turned by the angle stored in the EXIF orientation tag of imagePath:
     * 90, 180 or 270 degrees. Other tag values, a missing tag or an unreadable file give an angle
     * of 0 and an unrotated copy; a null bitmap returns null.
     */
    private Bitmap rotateImage(String imagePath,Bitmap bitmap){
        if (bitmap == null) {
            return null;
        }
        ExifInterface exifInterface= null;
        int orientation;
        float rotationAngle=0.0f;
        try {
            exifInterface = new ExifInterface(imagePath);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle=90.0f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle=270.0f;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle=180.0f;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Matrix matrix=new Matrix();
        matrix.postRotate(rotationAngle);
        // Passing true filters the pixels while rotating; for 90 and 270 degrees width and height
        // swap, so a 1000 by 750 image becomes 750 by 1000.
        Bitmap rotatedBitmap= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return rotatedBitmap;
    }






    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION1:
                // Both results must be granted, in the order storage then camera used when the
                // request was made.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera1();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                }
                break;
            case 999 :
                // Only the first entry is checked because the location request asks for fine
                // location alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    gps = new GPSTracker(mContext,this);
                    // Check if GPS enabled
                    if(gps.canGetLocation()) {

                        gps.getLatitude();
                        gps.getLongitude();

                        updateLocation();
                    } else {
                        // Can't get location.
                        // GPS or network is not enabled.
                        // Ask user to enable GPS/network in settings.
                        gps.showSettingsAlert();
                    }
                } else {
                    Toast.makeText(mContext,"You need to grant permission",Toast.LENGTH_SHORT).show();
                }
                break;


        }
    }

    /**
     * Method for camera launching the installed camera application
     */
    private void launchCamera1() {

        // Create the capture image intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

            // Create the temporary File where the photo should go.
            // If there is an error, log the error.
            File tempImageFile = null;
            try {
                tempImageFile = BitmapUtils.createTempImageFile(getApplicationContext());
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (tempImageFile != null) {

                // Get the path of the temporary file
                mTempPhotoPath1 = tempImageFile.getAbsolutePath();

                // Get the content URI for the image file
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), FILE_PROVIDER_AUTHORITY, tempImageFile);

                // Add the URI so the camera can store the image
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // On pre-Marshmallow devices
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    // Both branches attach a content URI from the same authority, which the camera
                    // app needs in order to write into this app's file.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, tempImageFile));
                }

                // Launch the camera activity
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE1);

            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, just closes the screen.
        finish();
        return true;
    }



    public void showDialog() {
        // The guards let a request's callback call hideDialog, or a second tap call showDialog,
        // without error.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }



    private ArrayList findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList result = new ArrayList();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    private boolean hasPermission(String permission) {
        if (canAskPermission()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean canAskPermission() {
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);

    }


}
