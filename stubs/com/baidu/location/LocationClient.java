// Stands in for Baidu's LocationClient (com.baidu.location.LocationClient). Baidu's location servers
// are not here: start() takes the newest last known position of Android's GPS (when the option opens
// GPS) and network providers, looks its address up with Android's Geocoder (when the option asks for
// it) off the main thread, and hands one BDLocation to every registered listener on the main thread.
// With no position known the listeners get a BDLocation with 0 coordinates. Coordinates are Android's
// WGS84, whatever coorType the option asks for.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        this.geocoder = new Geocoder(this.context, Locale.CHINA);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final LocationClientOption opt = option;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate(opt);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!started) {
                            return;// stopped meanwhile
                        }
                        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                            l.onReceiveLocation(location);
                        }
                    }
                });
            }
        }).start();
    }

    public void stop() {
        // Only drops the flag, so a pending result is not delivered; Baidu's stop also shuts down
        // its location service.
        started = false;
    }

    /**
     * Takes a last known fix and never asks for a fresh one, so the answer can be old or missing
     * where Baidu's client would actively locate.
     */
    private BDLocation locate(LocationClientOption opt) {
        BDLocation result = new BDLocation();
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        List<String> providers = new ArrayList<>();
        if (opt.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        for (String provider : providers) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for, or no such provider
            }
        }
        if (best == null) {
            return result;
        }
        result.latitude = best.getLatitude();
        result.longitude = best.getLongitude();
        if (opt.isNeedAddress && Geocoder.isPresent()) {
            try {
                // Android's Geocoder answers in the CHINA locale set above; Baidu's address comes
                // from its own servers, so wording and detail can differ.
                List<Address> found = geocoder.getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                    result.country = a.getCountryName();
                    result.province = a.getAdminArea();
                    result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
                    result.district = a.getSubLocality();
                    result.street = a.getThoroughfare();
                }
            } catch (Exception e) {
                // no address service: the position alone is given
            }
        }
        return result;
    }
}
