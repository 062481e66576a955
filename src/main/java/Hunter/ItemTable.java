package Hunter;

class ItemTable
{
    /**
     * Rows share index order with descriptions. Rows 0 to 3 are bows, 4 to 7 are rings and 8 is
     * the fruit.
     */
    static int prices[][] = 
        { {1000},            //  short bow
          {3000},            // long bow
          {4000},            // spirit bow
          {5000},             // maya bow

          {5000},             // fire ring
          {10000},             // wind ring
          {15000},             // power ring
          {30000},            // magic ring (time limit)
          {20000}             // spirit fruit
        };
    
    /**
     * Column 0 is the short name. Column 1 is the detail text, with lines split by \n.
     */
    static String descriptions[][] = 
        {{"短弓", "武器：短弓\n力量：1000\n价格：1000"},
        {"长弓", "武器：长弓\n力量：2000\n价格：3000"},
        {"精灵弓", "武器：精灵弓\n力量：3000\n价格：4000"},
        {"玛雅弓", "武器：玛雅弓\n力量：4000\n价格：5000"},
        {"火戒", "道具：火之戒\n功能：晴天可以使用火箭\n价格：5000"},
        {"风戒", "道具：风之戒\n功能：不受风雨影响\n价格：10000"},
        {"力戒", "道具：力之戒\n功能：多重箭，威力倍增\n价格：15000"},
        {"魔戒", "道具：魔之戒\n功能：一箭即可消灭敌人\n价格：30000\n说明：有时间限制"},
        {"果食", "道具：灵之果\n功能：力量增加1000\n价格：20000"}
        }; 
}
