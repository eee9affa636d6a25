package DordeNor;

public enum SortDirection {
	Asc,
	Desc
}
