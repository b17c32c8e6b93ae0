/*
 * Shows subway stations near the device on a Google map and in a list, and hands the tapped
 * station back to the calling screen. Location updates come from a GoogleApiClient that connects
 * in onStart and disconnects in onStop. onConnected asks for updates, and each fix reaches
 * onLocationChanged, which queries DbHelper for nearby stations, sorts them by distance, rebuilds
 * the adapter and redraws the markers. The map arrives asynchronously, so a fix that comes before
 * onMapReady is held and replayed there. Choosing a list row stores the station in App.sStation
 * and finishes with RESULT_OK, while back plays a slide-out animation before finishing.
 */
package com.ellalin.smartsubwaynyc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.common.Debug;
import com.ellalin.smartsubwaynyc.item.StationItem;
import com.ellalin.smartsubwaynyc.item.StationLineItem;
import com.ellalin.smartsubwaynyc.widget.LineTextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * The activity is itself the callback for the map, the info window, the markers, location and the
 * API client, so all these events run on this instance and share its fields.
 */
public class NearStationActivity extends FragmentActivity implements OnMapReadyCallback, 
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Hidden layout that onBackPressed makes visible and slides in from the left; the end of that
	 * slide finishes the activity.
	 */
	View mIncludeMain;
	RelativeLayout  	mLayoutTop;
    LinearLayout        mLayoutBody;
	ImageView 			mBtnBack;
    GoogleMap           mMap;
    /**
     * Position of the latest fix drawn on the map; it is the centre for both the station query and
     * the camera.
     */
    LatLng              mCurrentLocation;
    /**
     * Stations of the latest fix in ascending distance. It is replaced, not changed in place, on
     * each fix, and both the adapter and the row click index it by position, so row numbers and
     * list indices match.
     */
    ArrayList<StationItem>  mArrayList = new ArrayList<>();
    /**
     * Station markers in the same order as mArrayList, cleared together with the map on each fix;
     * the device-position marker is not in this list.
     */
    ArrayList<Marker>       mMarkerList = new ArrayList<>();
    /**
     * Built once in initMap; its connection follows onStart and onStop.
     */
    private GoogleApiClient     mGoogleApiClient;
    /**
     * Created with LocationRequest.create(); no interval or priority is set on it here.
     */
    private LocationRequest     mLocationRequest;
    ListView            mListView;
    NearStationAdapter  mAdapter;
    /**
     * Stays null until the first fix is drawn; getInfoWindow compares each tapped marker against
     * it.
     */
    Marker              mCurrentLocationMarker = null;
    /**
     * A fix that arrived before the map was ready; onMapReady applies it.
     */
    Location            mPendingLocation;
    /**
     * Set on the first back press so the exit animation and finish run only once, even if back is
     * pressed again while it plays.
     */
    boolean             mBackPressed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_station);
        Debug.byunLog(null);
		
		// initLayout must run before animateView, which animates the views that initLayout looks
		// up.
		initLayout();
		animateView();
        initMap();
	}

    //============================================================
	// initLayout
    //------------------------------------------------------------
	void initLayout() {
		mIncludeMain 	= findViewById(R.id.near_station_include);
		mLayoutTop 	    = (RelativeLayout)findViewById(R.id.near_station_layout_top);
        mLayoutBody     = (LinearLayout)findViewById(R.id.near_station_layout_body);

		mBtnBack 		= (ImageView)findViewById(R.id.near_img_back);
		// The back image calls onBackPressed, so the button and the system back key share the same
		// exit animation.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	//============================================================
	// animateView
    //------------------------------------------------------------
	void animateView() {
		// One fade-in instance is started on both views, so they fade in with the same timing.
		AlphaAnimation alphaAni = new AlphaAnimation(0.0f, 1.0f);
		alphaAni.setDuration(Constants.ANIM_ACTIVITY_ALPHA_DUR);
        mLayoutBody.startAnimation(alphaAni);
		mBtnBack.startAnimation(alphaAni);
	}

    //============================================================
    // initMap
    //------------------------------------------------------------
    void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.near_station_map);
        // The map is delivered later through onMapReady, so mMap stays null until then and
        // onLocationChanged has to check for it.
        mapFragment.getMapAsync(this);
        View mapView = mapFragment.getView();
        // Only when the map view holds a child with id 1 is the view with id 2 under that child's
        // parent moved: it loses its top alignment, is pinned to the parent bottom, and gets 30 px
        // margins on the right and bottom.
        if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
            View locationButton = ((View)mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)locationButton.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 30, 30);
        }

        mLocationRequest = LocationRequest.create();

        // The client is only built here; onStart connects it, and its success and failure
        // callbacks are this activity.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mListView = (ListView)findViewById(R.id.near_station_list);
        // The position indexes mArrayList directly, which matches because the adapter shows that
        // same list in the same order.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((App)getApplication()).mainActivity.clearLayoutTop(false);
                // RESULT_OK carries no intent data; the chosen station is handed over through the
                // static App.sStation.
                App.sStation = mArrayList.get(position);
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.nothing, R.anim.nothing);

            }
        });
    }

	//============================================================
	// onBackPressed
    //------------------------------------------------------------
	@Override
	public void onBackPressed() {

		// The first press sets the flag and starts the animations; later presses do nothing, and
		// the activity finishes only when the left slide ends.
		if (!mBackPressed) {
			mBackPressed = true;
			AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);
			alphaAni.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
			alphaAni.setFillAfter(true);

			// Moves a view from its place to one full width of itself to the right; fillAfter
			// keeps it off screen until finish runs.
			TranslateAnimation transAniRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			transAniRight.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
			transAniRight.setFillAfter(true);

			// Moves from one width to the left back to zero, so the main layout slides into place
			// as the top bar slides out.
			TranslateAnimation transAniLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			transAniLeft.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
			transAniLeft.setFillAfter(true);
			// Only this animation has a listener, so the main activity's top bar is updated when
			// it starts and the activity finishes when it ends.
			transAniLeft.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					((App) (getApplication())).mainActivity.clearLayoutTop(true);
                    ((App) (getApplication())).mainActivity.appearTopBar();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					finish();
					overridePendingTransition(R.anim.nothing, R.anim.nothing);
				}
			});

			// Made visible before its slide starts so the slide-in can be seen.
			mIncludeMain.setVisibility(View.VISIBLE);
			mIncludeMain.startAnimation(transAniLeft);
			mLayoutTop.startAnimation(transAniRight);
			mBtnBack.startAnimation(transAniRight);
            mLayoutBody.startAnimation(alphaAni);
		}
	}

    //============================================================
    // onStart
    //------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    //============================================================
    // onStop
    //------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects only an open connection; a connection that never came up is left as it is.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Debug.HooLog(getClass(), "onMapReady", null);
        Debug.byunLog(null);
        mMap = googleMap;
        // Starts from an empty map; all markers come from onLocationChanged.
        mMap.clear();
        // The display settings, the balloon adapter and the info-window click listener are set
        // only when fine or coarse location permission is held.
        if (ActivityCompat.checkSelfPermission(NearStationActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(NearStationActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(false);			// 내 위치 표시
            mMap.setTrafficEnabled(false);			// 도로 교통정보 표시
            mMap.setBuildingsEnabled(false);		// 3D 건물 렌더링
            mMap.setIndoorEnabled(false);			// 실내 지도 사용
            mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
            mMap.setOnInfoWindowClickListener(this);
        }
        // Replays a fix that arrived while mMap was still null, so the list and markers appear as
        // soon as the map is ready.
        if (mPendingLocation != null) {
            onLocationChanged(mPendingLocation);
        }
    }

    /**
     * Supplies the whole balloon view; one inflated view is reused for every marker and refilled
     * with that marker's title each time.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View mWindow = getLayoutInflater().inflate(R.layout.item_map_balloon, null);

        @Override
        public View getInfoWindow(Marker marker) {
            // A marker with the device-position marker's latitude, longitude and title gets null,
            // so the map falls back to getInfoContents, which also returns null and leaves the
            // default window.
            if (marker.getPosition().latitude == mCurrentLocationMarker.getPosition().latitude && marker.getPosition().longitude == mCurrentLocationMarker.getPosition().longitude
                    && marker.getTitle() == mCurrentLocationMarker.getTitle()) {
                return null;
            }
            TextView tvTitle = (TextView) mWindow.findViewById(R.id.mapBalloonStationName);
            tvTitle.setText(marker.getTitle());
            return mWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        Debug.HooLog(getClass(), "onLocationChanged", null);
        // Before the map is ready, only the newest fix is kept, because each call overwrites the
        // last one.
        if (mMap == null) {
            mPendingLocation = location;
            return;
        }
        // The markers of the previous fix are replaced, not stacked.
        mMap.clear();
        mMarkerList.clear();
        double lat = location.getLatitude();
        double lon = location.getLongitude();
        mCurrentLocation = new LatLng(lat, lon);
        mCurrentLocationMarker = mMap.addMarker(
                new MarkerOptions().
                        position(mCurrentLocation).
                        icon(BitmapDescriptorFactory.fromResource(R.drawable.img_here))
        );
        Debug.HooLog(getClass(), "mCurrentLocation", mCurrentLocation);
        // Asks the database for stations around the fix and passes the app's day-mode flag; the
        // result replaces the previous list.
        mArrayList = DbHelper.getInstance(getApplicationContext()).getStationListByGps(mCurrentLocation, ((App)getApplication()).isDayMode());
        // Sort by distance, zero-padded to four digits
        Comparator<StationItem> cd = new Comparator<StationItem>() {
            // The collator is created once per comparator and reused for every comparison in the
            // sort.
            Collator sCollator = Collator.getInstance();
            @Override
            public int compare(StationItem lhs, StationItem rhs) {
                String s1 = lhs.getCurrentLineItem().getDistance()+"";
                String s2 = rhs.getCurrentLineItem().getDistance()+"";

                String tempFir="", tempSec="";
                // Left-pads each distance with zeros to four characters. For example, 85 becomes
                // "0085" and 420 becomes "0420", so "0085" sorts first, as 85 < 420 would.
                for (int i=0; i<4-s1.length(); i++) {
                    tempFir+="0";
                }
                for (int i=0; i<4-s2.length(); i++) {
                    tempSec+="0";
                }
                s1 = tempFir+s1;
                s2 = tempSec+s2;
                return sCollator.compare(s1, s2);
            }
        };
        // The list is sorted before the adapter is built, so rows and markers both follow
        // ascending distance.
        Collections.sort(mArrayList, cd);
        // A fresh adapter is set on every fix, so the list redraws from the new data.
        mAdapter = new NearStationAdapter();
        mListView.setAdapter(mAdapter);

        for (int i=0; i<mArrayList.size(); i++) {
            StationItem item = mArrayList.get(i);
            // Each station marker sits at the coordinates of the station's current line item and
            // carries the station name as its title, which the balloon then shows.
            Marker marker = mMap.addMarker(
                    new MarkerOptions().
                            position(item.getCurrentLineItem().getLatLng()).
                            title(item.getName()).
                            icon(BitmapDescriptorFactory.fromResource(R.drawable.img_enter))
            );
            mMarkerList.add(marker);
        }

        // Jumps without animation to zoom level 15, centred on the fix, after all markers are
        // placed.
        mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                        mCurrentLocation,
                        15
                )
        );
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Updates are requested only when a location permission is held; without one, no fix
        // arrives and the list and markers stay empty.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Reads the activity's mArrayList on every call, so it shows whatever list the latest fix
     * stored.
     */
    class NearStationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = new ViewHolder();
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_near_station, parent, false);

                holder.name = (TextView)v.findViewById(R.id.near_item_name);
                holder.distance = (TextView)v.findViewById(R.id.item_near_distance);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }
            holder.name.setText(mArrayList.get(position).getName());
            // Locale.US keeps the digits in ASCII; a distance of 320 is shown as "320m".
            holder.distance.setText(String.format(Locale.US, "%dm", mArrayList.get(position).getCurrentLineItem().getDistance()));

            LinearLayout lineLayout = (LinearLayout)v.findViewById(R.id.near_item_line_layout);
            // A recycled row still holds the previous station's line badges, so they are removed
            // before new ones are added.
            lineLayout.removeAllViews();
            for (int i=0; i<mArrayList.get(position).getLineItem().size(); i++) {
                // Adds one badge for each line item of the station, in list order.
                LineTextView lineTextView = new LineTextView(getApplicationContext(), ((StationLineItem)mArrayList.get(position).getLineItem().get(i)).getLine(), false);
                lineLayout.addView(lineTextView);
            }
            return v;
        }

        class ViewHolder {
            TextView    name;
            TextView distance;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Opens the street-view screen at the tapped marker's coordinates, passed as the doubles
        // "lat" and "lon". This listener is set only when onMapReady found a location permission.
        Intent intent = new Intent(NearStationActivity.this, StreetViewActivity.class);
        intent.putExtra("lat", marker.getPosition().latitude);
        intent.putExtra("lon", marker.getPosition().longitude);
        startActivity(intent);
    }
}
