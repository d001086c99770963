/*
 * Orders records by byte length alone: a shorter array precedes, a longer one follows, and equal
 * lengths count as equivalent whatever their contents.
 */
package Welvevio.ExpenseReportWizard.ExpenseRecorder.data;

import javax.microedition.rms.RecordComparator;

public class Comparator implements RecordComparator
{
    public int compare( byte[ ] o1, byte[ ] o2 )
    {
        int ret = RecordComparator.EQUIVALENT;

		if ( o1.length == o2.length )
		{
			ret = RecordComparator.EQUIVALENT;
		}
		else
		{
			if ( o1.length < o2.length )
			{
				ret = RecordComparator.PRECEDES;
			}
			else
			{
				ret = RecordComparator.FOLLOWS;
			}
		}

        return( ret );
    }
}
