package DordeNor;

class TableBase extends AbstractTableBase {
}
