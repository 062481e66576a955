/*
 * Four upgrade rows of three ints each, indexed from 0 to 3.
 */
package Hunter;

class UpgradeTable
{
    static int table[][] = 
        {{100, 8, 10},
         {200, 7, 40},
         {350, 6, 60},
         {600, 4, 120}};
}
