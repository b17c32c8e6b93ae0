/*
 * Shows a zoomable, tiled subway map and lets the user pick a station, either by tapping near it
 * or through the search, favorite and near-station screens, before opening StationActivity for it.
 * The picked station passes through the static App fields sStation, sStationFrom and sStationTo,
 * which StationActivity's result is read against. The flag mSingleTabMode blocks map gestures and
 * further launches while a screen change is under way, and onResume clears it. onCreate must run
 * initSubwayMap before initTopBar, which is why initSubwayMap checks mSelectedLayout for null.
 */
package com.ellalin.smartsubwaynyc;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.byakugallery.lib.TileBitmapDrawable;
import com.diegocarloslima.byakugallery.lib.TouchImageView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.MapView;
import com.ellalin.smartsubwaynyc.common.App;
import com.ellalin.smartsubwaynyc.common.Constants;
import com.ellalin.smartsubwaynyc.common.DbHelper;
import com.ellalin.smartsubwaynyc.item.StationItem;

import java.io.InputStream;
import java.util.Calendar;

public class MainActivity extends Activity {
	private GoogleApiClient client;
	
	private Activity mActivity;

	SharedPreferences mPref;
	
	ImageView mBlankImg;

	RelativeLayout mLayoutSearch;
	RelativeLayout mLayoutFavorite;
	RelativeLayout mLayoutNearStation;
	RelativeLayout mLayoutNotice;
	RelativeLayout mLayoutMyMenu;
	
	RelativeLayout mTopBarLayout;
	
	RelativeLayout mSelectedLayout;
	ImageView mFromOrToImg;
	TextView mSelectedStationTxt;
	ImageView mBtnSelectedCancel;
	TranslateAnimation mAni;

	/**
	 * Set while a station or menu screen is being opened. It swallows map touches and ignores more
	 * taps until onResume resets it.
	 */
	boolean mSingleTabMode;
	int mNextRequest;
	/**
	 * Both the map's zoom limit and the zoom level that moveToStation centres a station at.
	 */
	final int MAX_SCALE = 4;

	TouchImageView mTouchImageView;
	/**
	 * Screen y, in pixels, where the picked station was placed. It is handed to StationActivity as
	 * "stationPointH".
	 */
	int mStationScreenY;
	boolean mDayMode;
	int mMapMode;	// 0 : day map, 1 : night map, else : auto
	
	int mMode;	// 1 : to, 2 : from
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);

		mActivity = this;

		// 백그라운드에서 먼저 실행
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception from creating or tearing down this MapView is dropped so it
					// can't stop startup.
					MapView mv = new MapView(getApplicationContext());
					mv.onCreate(null);
					mv.onPause();
					mv.onDestroy();
				} catch (Exception ignored) {
				}
			}
		});
		thread.start();
		
		Intent i = new Intent(MainActivity.this,
                StationActivity.class);
		i.putExtra("test", "aa");
        i.putExtra("stationPointH", 0); // Y
        startActivity(i);
		
		
		((App)getApplication()).mainActivity = this;
		
		mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		setDayOfWeek();
		setYesterdayDayOfWeek();
		
		initSubwayMap();
		
		initTopBar();

		initLayoutTopElse();
		
		mBlankImg = (ImageView)findViewById(R.id.main_blink_img);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 역
		if (requestCode == Constants.REQUEST_STATION) {
			// RESULT_OK has no break, so after showing the label it also runs the slide-back
			// animation under RESULT_CANCELED.
			switch (resultCode) {
			case RESULT_OK:
				if (data != null) {
					// MODE_FROM shows the start station and MODE_TO the end station; each branch
					// reads the matching App station, which must then be set.
					mMode = data.getIntExtra("data", Constants.MODE_NONE);
					if (mMode == Constants.MODE_FROM) {
						mSelectedLayout.setBackgroundResource(R.drawable.ninepatch_bg_start);
						mSelectedStationTxt.setText(App.sStationFrom.getCurrentLineItem().getName());
						mFromOrToImg.setImageResource(R.drawable.icon_starton);
						mSelectedLayout.setVisibility(View.VISIBLE);
					} else if (mMode == Constants.MODE_TO) {
						mSelectedLayout.setBackgroundResource(R.drawable.ninepatch_bg_end);
						mSelectedStationTxt.setText(App.sStationTo.getCurrentLineItem().getName());
						mFromOrToImg.setImageResource(R.drawable.icon_endon);
						mSelectedLayout.setVisibility(View.VISIBLE);
					}
				}
			case RESULT_CANCELED:
				TranslateAnimation anim = new TranslateAnimation(0, 0,
						-mTopBarLayout.getHeight(), 0);
				anim.setFillAfter(true);
				anim.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
				mTopBarLayout.startAnimation(anim);
				// Undoes the upward translation animStation gave the selected-station label.
				mSelectedLayout.animate().translationY(0);
			}

			// Checked after every REQUEST_STATION result, so the label hides whenever neither end
			// of the route is set.
			if (App.sStationFrom == null && App.sStationTo == null) {
				mSelectedLayout.setVisibility(View.GONE);
			}

		} else if (requestCode == Constants.REQUEST_SEARCH || requestCode == Constants.REQUEST_FAVORITE || requestCode == Constants.REQUEST_NEAR_STATION) {
			if (resultCode == RESULT_OK) {

				// Puts the station a third of the way down the view, horizontally centred, then
				// reopens StationActivity with REQUEST_STATION so its result comes back to the
				// branch above.
				int stationPointH = (int) (mTouchImageView.mViewPort.height() / 3.0f);
				mStationScreenY = stationPointH;
				// This is the map translation that puts the station at (width/2, height/3) at
				// MAX_SCALE. For example, crd.x 100 with a 1080 px wide view gives -100*1.5*4+540
				// = -60.
				mTouchImageView.moveToStation((int) (-App.sStation.getCrd().x * 1.5 * MAX_SCALE + mTouchImageView.mViewPort.width()/2.0f), (int) (-App.sStation.getCrd().y * 1.5 * MAX_SCALE + stationPointH));
				Intent i = new Intent(MainActivity.this,
		                StationActivity.class);
				
		        i.putExtra("stationPointH", stationPointH); // Y
		        startActivityForResult(i, Constants.REQUEST_STATION); // 이동시작
			}
		}
	}

	/**
	 * Clears every picked station, then loads the day or night map image into the touch view with
	 * its zoom and tap handlers. onResume calls it again when the map-mode preference changes.
	 */
	void initSubwayMap() {
		if (mSelectedLayout != null) {
			mSelectedLayout.setVisibility(View.GONE);
		}
		App.sStationFrom = null;
		App.sStationTo = null;
		App.sStation = null;

		int id;
		mMapMode = mPref.getInt(Constants.PREF_MAP_MODE, Constants.MAP_MODE_DAY);
		if (mMapMode == Constants.MAP_MODE_DAY) {
			id = R.raw.subwaymap_day_3_2;
			mDayMode = true;
		} else if (mMapMode == Constants.MAP_MODE_NIGHT) {
			id = R.raw.night_map_3_2;
			mDayMode = false;
		} else {
			// In auto mode, hours 8 through 17 give the day map. At 18:30, for example, the night
			// map is used.
			int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (now >= 8 && now < 18) {
				id = R.raw.subwaymap_day_3_2;
				mDayMode = true;
			} else {
				id = R.raw.night_map_3_2;
				mDayMode = false;
			}
		}
		
		((App)getApplication()).setDayMode(mDayMode);
		
		mTouchImageView = (TouchImageView) findViewById(R.id.main_subway_map);
		InputStream is = getResources().openRawResource(id);
		TileBitmapDrawable.attachTileBitmapDrawable(mTouchImageView, is, null, null);
		mTouchImageView.setMaxScale(MAX_SCALE);
		mTouchImageView.loadMatrixValues();

		mTouchImageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the event, so the map can't be panned or zoomed while a
				// station screen is opening.
				return mSingleTabMode;
			}
		});

		mTouchImageView.setSingleTapListener(new TouchImageView.OnImageViewTouchSingleTapListener() {
			@Override
			public void onSingleTapConfirmed(MotionEvent e) {
				if (!mSingleTabMode) {
					mSingleTabMode = true;
					
					float[] v = new float[9];
					mTouchImageView.getImageMatrix().getValues(v);
					float s = v[Matrix.MSCALE_X];
					float x = v[Matrix.MTRANS_X];
					float y = v[Matrix.MTRANS_Y];
					// This turns a screen tap into map coordinates by removing the view's
					// translation and scale and then the 1.5 image factor. For example, a tap at x
					// 500 with translation -100 and scale 2 gives (500+100)/2/1.5 = 200.
					int cx = (int) ((e.getX() - x)/s/1.5);
					int cy = (int) ((e.getY() - y)/s/1.5);

					// The search radius shrinks as the map zooms in. At scale 2 it is 50 map
					// units.
					StationItem item = DbHelper.getInstance(getApplication()).getNearStation(cx, cy, (int)(100/s), mDayMode);
					if (item.isEmpty()) {
						// If no station is near the tap, the lock is released so the map reacts
						// again.
						mSingleTabMode = false;
					} else {
						int stationPointH = (int) (mTouchImageView.mViewPort.height() / 3.0f);
						mStationScreenY = stationPointH;
						mTouchImageView.moveToStation((int) (-item.getCrd().x * 1.5 * MAX_SCALE + mTouchImageView.mViewPort.width()/2.0f), (int) (-item.getCrd().y * 1.5 * MAX_SCALE + stationPointH));
						App.sStation = item;

						animStation();
					}
				}
			}
		});
	}

	/**
	 * Slides the selected-station label up out of view and moves the top bar up by its height over
	 * 200 ms. When the top-bar animation ends, it opens StationActivity with REQUEST_STATION.
	 */
	void animStation() {
		mSelectedLayout.animate().translationY(-mTopBarLayout.getHeight() - mSelectedLayout.getHeight());
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -mTopBarLayout.getHeight());
		anim.setFillAfter(true);
		anim.setDuration(200);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent i = new Intent(MainActivity.this, StationActivity.class);
				i.putExtra("stationPointH", mStationScreenY);
				startActivityForResult(i, Constants.REQUEST_STATION); // 이동시작
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		mTopBarLayout.startAnimation(anim);
	}
	
	void initTopBar() {
		mTopBarLayout = (RelativeLayout)findViewById(R.id.main_top_bar_layout);
		ImageView imgSearch = (ImageView)findViewById(R.id.main_top_bar_search);
		ImageView imgFavorite = (ImageView)findViewById(R.id.main_top_bar_favorite);
		ImageView imgNear = (ImageView)findViewById(R.id.main_top_bar_near);
		ImageView imgAlert = (ImageView)findViewById(R.id.main_top_bar_alert);
		ImageView imgMyMenu = (ImageView)findViewById(R.id.main_top_bar_my);
		
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForAnimation(Constants.REQUEST_SEARCH);
			}
		});
		
		imgFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForAnimation(Constants.REQUEST_FAVORITE);
			}
		});
		
		imgNear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int permissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
				if (permissionResult == PackageManager.PERMISSION_GRANTED) {
					startActivityForAnimation(Constants.REQUEST_NEAR_STATION);
				} else {
					// The near-station screen opens only if coarse location is already granted.
					// Otherwise this asks for both location permissions and opens nothing on this
					// tap.
					ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 2);
				}
			}
		});
		
		imgAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForAnimation(Constants.REQUEST_NOTICE);
			}
		});
		
		imgMyMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForAnimation(Constants.REQUEST_MY_MENU);
			}
		});
		
		// selected
		mSelectedLayout = (RelativeLayout)findViewById(R.id.main_selected_layout);
		mFromOrToImg = (ImageView)findViewById(R.id.main_selected_img);
		mSelectedStationTxt = (TextView)findViewById(R.id.main_selected_txt);
		mBtnSelectedCancel = (ImageView)findViewById(R.id.main_btn_selected_cancel);
		mBtnSelectedCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the route ends. App.sStation, the last viewed station, is kept.
				App.sStationFrom = null;
				App.sStationTo = null;

				mSelectedLayout.setVisibility(View.GONE);
			}
		});
	}
	
	void initLayoutTopElse() {
		mLayoutSearch = (RelativeLayout)findViewById(R.id.include_search);
		mLayoutFavorite = (RelativeLayout)findViewById(R.id.include_favorite);
		mLayoutNearStation = (RelativeLayout)findViewById(R.id.include_near_station);
		mLayoutNotice = (RelativeLayout)findViewById(R.id.include_notice);
		mLayoutMyMenu = (RelativeLayout)findViewById(R.id.include_my_menu);
	}
	
	/**
	 * Runs only when no other launch is in progress. It shows just the panel that matches the
	 * request, slides the top bar left by its own width while that panel slides in from the right,
	 * and starts the activity for a result once the panel animation ends.
	 */
	void startActivityForAnimation(final int request) {
		Class c;
		RelativeLayout backLayout = null;
		
		if (!mSingleTabMode) {
			mSingleTabMode = true;
			
			// 모두 숨기기
			mLayoutSearch.setVisibility(View.GONE);
			mLayoutFavorite.setVisibility(View.GONE);
			mLayoutNearStation.setVisibility(View.GONE);
			mLayoutNotice.setVisibility(View.GONE);
			mLayoutMyMenu.setVisibility(View.GONE);
			
			switch (request) {
			case Constants.REQUEST_SEARCH:
				c = SearchActivity.class;
				backLayout = mLayoutSearch;
				break;
			case Constants.REQUEST_FAVORITE:
				c = FavoriteActivity.class;
				backLayout = mLayoutFavorite;
				break;
			case Constants.REQUEST_NEAR_STATION:
				c = NearStationActivity.class;
				backLayout = mLayoutNearStation;
				break;
			case Constants.REQUEST_NOTICE:
				c = NoticeActivity.class;
				backLayout = mLayoutNotice;
				break;
			case Constants.REQUEST_MY_MENU:
			// Any request code not listed above also opens MyMenuActivity.
			default:
				c = MyMenuActivity.class;
				backLayout = mLayoutMyMenu;
				break;
			}
			
			backLayout.setVisibility(View.VISIBLE);
			
			TranslateAnimation topBarLayoutAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			topBarLayoutAnim.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
			topBarLayoutAnim.setFillAfter(true);
			
			TranslateAnimation backLayoutAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0);
			backLayoutAnim.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
			backLayoutAnim.setFillAfter(true);
			
			// The listener needs an effectively final copy, because c is assigned inside the
			// switch.
			final Class finalC = c;
			backLayoutAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent i = new Intent(MainActivity.this, finalC);
					startActivityForResult(i, request);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
			
			mTopBarLayout.startAnimation(topBarLayoutAnim);

			// station layout
			if (mSelectedLayout.getVisibility() == View.VISIBLE) {
				// The label reuses the top bar's animation object, so both slide out together.
				mSelectedLayout.startAnimation(topBarLayoutAnim);
			}

			backLayout.startAnimation(backLayoutAnim);
		}
	}
	
	/**
	 * Clearing the animations is needed because setFillAfter would otherwise keep the panels and
	 * bars at their end offsets. The top bar and label are reset only when isIncludeTopbars is
	 * true.
	 */
	public void clearLayoutTop(boolean isIncludeTopbars) {
		mLayoutSearch.clearAnimation();
		mLayoutFavorite.clearAnimation();
		mLayoutNearStation.clearAnimation();
		mLayoutNotice.clearAnimation();
		mLayoutMyMenu.clearAnimation();
		mLayoutSearch.setVisibility(View.GONE);
		mLayoutFavorite.setVisibility(View.GONE);
		mLayoutNearStation.setVisibility(View.GONE);
		mLayoutNotice.setVisibility(View.GONE);
		mLayoutMyMenu.setVisibility(View.GONE);
		
		if (isIncludeTopbars) {
			mTopBarLayout.clearAnimation();
			mSelectedLayout.clearAnimation();
		}
	}
	
	/**
	 * Day codes: Sunday DAY_HOLIDAY, Saturday DAY_SAT, any weekday DAY_WEEK.
	 */
	void setDayOfWeek() {
		int dayWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		App app = ((App)getApplication());
		switch(dayWeek) {
		case Calendar.SUNDAY:
			app.setDayOfWeek(Constants.DAY_HOLIDAY);
			break;
		case Calendar.SATURDAY:
			app.setDayOfWeek(Constants.DAY_SAT);
			break;
		default:
			app.setDayOfWeek(Constants.DAY_WEEK);
		}
	}

	public void setYesterdayDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		// Calendar rolls across month and year, so on a Monday this gives Sunday and DAY_HOLIDAY.
		cal.add(Calendar.DATE, -1);
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK);
		App app = ((App)getApplication());
		switch(dayWeek) {
		case Calendar.SUNDAY:
			app.setYesterdayDayOfWeek(Constants.DAY_HOLIDAY);
			break;
		case Calendar.SATURDAY:
			app.setYesterdayDayOfWeek(Constants.DAY_SAT);
			break;
		default:
			app.setYesterdayDayOfWeek(Constants.DAY_WEEK);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets taps and menu buttons work again after returning from any launched screen.
		mSingleTabMode = false;
		
		// 지도 모드가 바뀌었으면 다시 초기화
		if (mMapMode != mPref.getInt(Constants.PREF_MAP_MODE, Constants.MAP_MODE_DAY)) {
			initSubwayMap();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Fades in the top bar and the selected-station label over ANIM_ACTIVITY_TRANS_DUR while
	 * sliding both in from the left by the top bar's width. The two run in parallel.
	 */
	public void appearTopBar() {
		AnimatorSet animSet = new AnimatorSet();
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(mTopBarLayout, "alpha", 0, 1);
		ObjectAnimator anim3 = ObjectAnimator.ofFloat(mTopBarLayout, "translationX", -mTopBarLayout.getWidth(), 0);
		animSet.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
		animSet.playTogether(anim2, anim3);

		AnimatorSet animSet2 = new AnimatorSet();
		ObjectAnimator anim22 = ObjectAnimator.ofFloat(mSelectedLayout, "alpha", 0, 1);
		ObjectAnimator anim33 = ObjectAnimator.ofFloat(mSelectedLayout, "translationX", -mTopBarLayout.getWidth(), 0);
		animSet2.setDuration(Constants.ANIM_ACTIVITY_TRANS_DUR);
		animSet2.playTogether(anim22, anim33);
		
		animSet.start();
		animSet2.start();
	}

}
