// Stand-in for the ad-mediation SDK's command payload.
package app.sdk.command;

public class AdPayload {
}
