package com.renrano.rpcity.gallerymanifest;

public final class R {
  private R() {
  }
}
