package app.ble

/**
 * The party an advertiser beacons for (the reader session controller hands itself to the advertiser as this).
 * No member of it is called.
 */
interface BeaconConfig
