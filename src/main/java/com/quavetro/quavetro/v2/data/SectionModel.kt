package com.quavetro.quavetro.v2.data

/**
 * Sealed, so a `when` over the three subclasses needs no else branch.
 */
sealed class SectionModel<ItemType> {
    /**
     * Model Type
     */
    abstract val type : Type?

    /**
     * Type of section data
     */
    enum class Type {
        HEADER,
        SPECIAL,
        MODEL
    }

    /**
     * model for data item
     */
    class ItemModel<ItemType>(val item : ItemType): SectionModel<ItemType>() {
        override val type get() = Type.MODEL
    }

    /**
     * model for special items
     */
    class SpecialModel<ItemType>(val photoUrl: String?, val nameRes: Int, val id: String): SectionModel<ItemType>() {
        override val type get() = Type.SPECIAL
    }

    /**
     * model for section header
     */
    class HeaderModel<ItemType>(val labelRes: Int = 0,val label: String? = null): SectionModel<ItemType>() {
        /**
         * Label-only shortcut, with labelRes left at 0.
         */
        constructor(label: String?) : this(0,label)

        override val type get() = Type.HEADER
    }

    /**
     * Mutable flag on every subclass. It starts false and no constructor sets it.
     */
    var selected : Boolean = false
}
