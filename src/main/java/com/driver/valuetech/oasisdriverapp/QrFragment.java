/*
 * Scans QR codes with a camera view placed in the layout and checks each decoded text against
 * Config.QrCode. On a match it plays a beep and, when online, runs sendQRStatToServer. That task
 * calls sendQr off the main thread, which reads the driver, bus and route ids from the first
 * DRIVER_LOGIN row and posts them, then acts in onPostExecute on the response field that sendQr
 * set. A responsecode of "1" opens SchoolLocationPopUpActivity; any other outcome shows an error
 * toast and resumes scanning. onResume and onPause start and stop the camera around the fragment's
 * visible life.
 */
package com.driver.valuetech.oasisdriverapp;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.driver.valuetech.oasisdriverapp.DB.DatabaseAdapter;
import com.driver.valuetech.oasisdriverapp.commonclass.CommonClass;
import com.driver.valuetech.oasisdriverapp.commonclass.Config;
import com.google.zxing.Result;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QrFragment extends Fragment implements ZXingScannerView.ResultHandler {
   LinearLayout qrlayering;
    private ZXingScannerView zXingScannerView;
    int soundID=1;
    SoundPool soundPool;
    /**
     * Maps the soundID key to the sample id that SoundPool.load returns for the beep.
     */
    HashMap<Integer,Integer> soundPoolMap;
    MediaPlayer mediaPlayer;
    DatabaseAdapter qrDbh;
    SQLiteDatabase qrdb;
    CommonClass cc;
    /**
     * Filled by sendQr from the first DRIVER_LOGIN row. response holds the responsecode of the
     * current check and stays empty until one arrives.
     */
    String Trip_Type="",PICKROUTE="",Driver_Id="",Bus_Id="",DROPROUTE="",response="";

    public QrFragment() {
        // Required empty public constructor

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.qrfragment,container,false);
        // getArguments() is null unless the fragment was given an arguments bundle, so callers
        // must supply one with "tripType"; its value picks the route column in sendQr.
        Trip_Type=getArguments().getString("tripType");
        qrlayering=view.findViewById(R.id.qrlayering);
        qrDbh=new DatabaseAdapter(getActivity());
        qrdb=qrDbh.getWritableDatabase();
        cc=new CommonClass(getActivity());
        // On API 16 or lower the whole task is closed and no scanner or sounds are built, so
        // zXingScannerView and mediaPlayer stay null; onResume, onPause and onDestroyView check
        // for that.
        if((Build.VERSION.SDK_INT) <= Build.VERSION_CODES.JELLY_BEAN)
        {
            Toast.makeText( getActivity() , getResources().getString( R.string.error_upload_qr) , Toast.LENGTH_SHORT ).show();
            getActivity().finishAffinity();
        }else{
            mediaPlayer=MediaPlayer.create(getActivity(),R.raw.beep);
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap=new HashMap<Integer, Integer>();
            soundPoolMap.put(soundID,soundPool.load(getActivity(),R.raw.beep,1));
            // The view must be in the layout and have its handler set before the camera starts,
            // which onResume does.
            zXingScannerView=new ZXingScannerView(getActivity().getApplicationContext());
            qrlayering.addView(zXingScannerView);
            zXingScannerView.setResultHandler(this);

        }
        return  view;
    }

    @Override
    public void handleResult(Result result) {
        // After a result the preview stays paused until resumeCameraPreview. A mismatch or an
        // offline device resumes it here, a failed check once its reply is in.
        if (result.getText().equals(Config.QrCode))
        {
           // A beep still playing is left alone rather than restarted by a quick second match.
           if (!mediaPlayer.isPlaying()){
               mediaPlayer.start();
           }
            if (cc.isOnline())
            {
                // Each match starts a new task; while it runs no further result arrives, because
                // the preview is still paused.
                new sendQRStatToServer().execute();
            }else
            {
                Toast.makeText( getActivity() , getResources().getString( R.string.no_internet) , Toast.LENGTH_SHORT ).show();
                zXingScannerView.resumeCameraPreview(this);
            }
        }else
        {
            Toast.makeText( getActivity() , getResources().getString( R.string.invalid_qr) , Toast.LENGTH_SHORT ).show();
            zXingScannerView.resumeCameraPreview(this);
        }
    }
    private class sendQRStatToServer extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            sendQr();

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // The reply can come after the fragment has been detached, when getResources and
            // startActivity would fail, so nothing is done then.
            if (isAdded())
            {
                Log.e("QrResponse",response);
                // For a reply of {"responsecode":"1"} the popup opens and the preview stays
                // paused; an empty response from a failed request or bad JSON goes to the error
                // branch.
                if (response.equals("1"))
                {
                    Intent schoolpopup=new Intent(getContext(),SchoolLocationPopUpActivity.class);
                    schoolpopup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(schoolpopup);

                } else {
                    Log.e("Error QR",getResources().getString(R.string.error_upload_qr));
                    Toast.makeText(getActivity() , getResources().getString( R.string.error_upload_qr) , Toast.LENGTH_SHORT ).show();
                    zXingScannerView.resumeCameraPreview(QrFragment.this);
                }

            }

        }
    }

    private void sendQr()
    {
        // Cleared first so a "1" from an earlier check cannot count for this one when the request
        // or parsing fails.
        response = "";
        try
        {
            String Routeid="";
            // Only the first row is read; with no rows Routeid stays "" and the id fields keep
            // whatever an earlier call left in them, empty strings at first.
            Cursor puCursor = qrdb.rawQuery("SELECT * FROM DRIVER_LOGIN", null);
            if ((puCursor.getCount() != 0))
            {
                puCursor.moveToFirst();
                if (Trip_Type.equalsIgnoreCase( "Pick Up" ))
                {
                    Log.e("Pickup","Pickup");
                    PICKROUTE = puCursor.getString(puCursor.getColumnIndex("PICKROUTE"));
                    Routeid=PICKROUTE;
                    Log.e("ROuteId",Routeid);
                    Driver_Id = puCursor.getString(puCursor.getColumnIndex("DRIVER_ID"));
                    Bus_Id = puCursor.getString(puCursor.getColumnIndex("BUS_ID"));

                }else {
                    DROPROUTE = puCursor.getString(puCursor.getColumnIndex("DROPROUTE"));
                    Routeid=DROPROUTE;
                    Driver_Id = puCursor.getString(puCursor.getColumnIndex("DRIVER_ID"));
                    Bus_Id = puCursor.getString(puCursor.getColumnIndex("BUS_ID"));
                }

            }
            puCursor.close();
            try
            {
                String QrUpdateUrl = "ArrivalDeparture_api/QRCheck";

                // The values are not URL-encoded, so for ids 7, 3 and 12 the body is
                // driver_id=7&bus_id=3&route_id=12.
                String data = "driver_id=" + Driver_Id + "&"
                        + "bus_id=" + Bus_Id + "&"
                        + "route_id=" + Routeid;

                // A null reply is logged below and leaves response empty, which onPostExecute
                // treats as a failure.
                String qrResponse = cc.sendPostData(QrUpdateUrl, data);
                Log.e( "DriverAttendance_Url" , String.valueOf(qrResponse) );

                if (qrResponse != null) {
                    try
                    {
                        JSONObject obj = new JSONObject(qrResponse);
                        // If the JSON fails to parse, response stays empty.
                        response = obj.getString("responsecode");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("ServiceHandler", "Couldn't get any data from the url");
                }

            } catch (Exception e)
            {
                Log.e("THis Exception", String.valueOf(e.getMessage()) );
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    @Override
    public void onResume() {
        super.onResume();
        if (zXingScannerView != null) {
            zXingScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (zXingScannerView != null) {
            zXingScannerView.stopCamera();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mediaPlayer and soundPool are created together, so a non-null mediaPlayer means both
        // need releasing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            soundPool.release();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
