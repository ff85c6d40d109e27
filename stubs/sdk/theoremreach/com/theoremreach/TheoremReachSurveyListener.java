// Stand-in for TheoremReach's survey listener.
package theoremreach.com.theoremreach;

public interface TheoremReachSurveyListener {
    void onRewardCenterOpened();

    void onRewardCenterClosed();
}
