/*
 * Pairs the selectable tuples with the source they came from.
 */
package com.zenvozo.carrymap.controls

data class PossibleResult(val source: TupleSource, val tupleList: List<PossibleTuple>)
