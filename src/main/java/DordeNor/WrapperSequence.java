/*
 * Declares no members; its constructor only forwards the tracker to BaseRewriteRule.
 */
package DordeNor;

class WrapperSequence extends BaseRewriteRule {

    public WrapperSequence(ClauseTracker statementTracker) {
        super(statementTracker);
    }

}
