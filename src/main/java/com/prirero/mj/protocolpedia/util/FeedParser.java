package com.prirero.mj.protocolpedia.util;

/* A common interface for feed parsers. 
* It allows a "parser" variable to hold a reference
* to various types of parsers.
*/
public interface FeedParser {
void parse();
}
