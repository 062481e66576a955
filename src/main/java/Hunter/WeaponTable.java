package Hunter;

class WeaponTable
{
    /**
     * Rows match names; each value equals the bow's power in ItemTable descriptions.
     */
    static int prices[][] = 
        { {1000},            //  short bow
          {2000},            // long bow
          {3000},            // spirit bow
          {4000}             // maya bow
        };

    static String names[][] = 
        { {"短弓"},
        {"长弓"},
        {"精灵弓"},
        {"玛雅弓"} 
        };
}
