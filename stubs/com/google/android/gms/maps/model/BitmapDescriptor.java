// Stand-in for Google Maps' BitmapDescriptor: the drawable a marker shows.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
