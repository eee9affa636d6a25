package DordeNor;

class WrapperSequence extends TrackedSequence {

    public WrapperSequence(ClauseTracker statementTracker) {
        super(statementTracker);
    }

}
