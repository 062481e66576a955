package Hunter;

class UnitTable
{
    /**
     * Rows are indexed by enemy type 0 to 8; Enemy reads only columns 0, 1 and 2.
     */
    static int table[][] = 
        {  {30,30,90,30},
           {30,30,90,30},

           {25,25,200,60},
           {25,25,200,60},

           {16,16,300,90},
           {16,16,300,90},

           {22,22,200,50},
           {18,12,300,100},
          {30,30,100,50}};  
    // per enemy type: range, size, max blood and a fourth stat

}
