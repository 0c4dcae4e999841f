#!/bin/bash
# Installs and starts a local Docker engine (as root) and makes the test image without a registry.
set -e
IMAGE=logs-busybox
if ! command -v docker >/dev/null; then
  apt-get update && apt-get install -y docker.io busybox-static
fi
if ! docker info >/dev/null 2>&1; then
  dockerd --iptables=false --bridge=none >/tmp/dockerd.log 2>&1 &
  for _ in $(seq 60); do docker info >/dev/null 2>&1 && break; sleep 1; done
  docker info >/dev/null
fi
if ! docker image inspect "$IMAGE" >/dev/null 2>&1; then
  dir=$(mktemp -d)
  mkdir "$dir/bin" && cp /bin/busybox "$dir/bin/busybox" && ln -s busybox "$dir/bin/sh"
  tar -C "$dir" -c . | docker import - "$IMAGE"
  rm -rf "$dir"
fi
