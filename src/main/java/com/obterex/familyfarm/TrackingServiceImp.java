/*
 * Concrete TrackingService adding nothing; all behaviour is inherited.
 */
package com.obterex.familyfarm;

public class TrackingServiceImp extends TrackingService {
}
