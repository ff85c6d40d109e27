// Stand-in for the ad-mediation SDK's creative base class.
package app.sdk.creative;

public class CreativeBase {
}
