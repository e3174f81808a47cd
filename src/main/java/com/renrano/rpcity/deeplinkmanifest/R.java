package com.renrano.rpcity.deeplinkmanifest;

public final class R {
  private R() {
  }
}
