/*
 * Poll view: shows one question with its current vote and the question total, hands back the
 * user's vote, and can show a poll's results.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOADTPollQuestion;
import renvolia.mobile.framework.serialization.DAOADTVote;

public interface IDevPollView extends IDevComposite
{
    public void showQuestion(DAOADTPollQuestion question, DAOADTVote vote, int totalQCount);

    public DAOADTVote getVote();

    public void clearField();

    public void showPollResult(int pollId);
}
