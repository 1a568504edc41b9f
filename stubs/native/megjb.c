/* Stand-in for the billing SDK's native library "megjb": CmgameApplication loads it, and
 * MainActivity calls nothing in it, so it exports nothing. */
