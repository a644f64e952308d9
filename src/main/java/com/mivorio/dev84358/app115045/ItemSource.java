package com.mivorio.dev84358.app115045;

/**
 * The owner an ItemHolder is made for. No first-commit file says more of it than that.
 */
final class ItemSource {
}
