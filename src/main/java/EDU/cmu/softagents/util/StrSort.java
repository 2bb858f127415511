/*
 * Sorts the first num entries of str in place, ascending by String.compareTo. It is a selection
 * sort: each pass finds the smallest remaining entry and swaps it into position i. A null entry in
 * that range throws NullPointerException.
 */
package EDU.cmu.softagents.util;

public class StrSort
  {
public static void sort (String[] str, int num)
  {
  int i = 0;
  int loop = 1;
  int x = 1;
  int count = 0;
  int change = 0;
  // fewer than two elements are already sorted
  boolean done = (num < 2);
  String temp = new String();
  String tempa = new String();

  while ( done == false )
    {
    tempa = str[i];
    for ( x = i+1; x < num; x++ )
      {
      if ( (tempa.compareTo(str[x])) > 0)
	{
        tempa = str[x];
        count = x;
        change = 1;
        }
      }
      
    if ( change == 1 )
      {
      temp = str[i];
      str[i] = str[count];
      str[count] = temp;
      change = 0;
      }
    i++;
    if ( i == num - 1 )
      done = true;
    }
  }

} //  StrSort.java  ******************************************************************
