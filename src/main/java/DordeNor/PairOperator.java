package DordeNor;

interface PairOperator {
    boolean test(Condition left, Condition right);

    Condition combine(Condition left, Condition right);
}
