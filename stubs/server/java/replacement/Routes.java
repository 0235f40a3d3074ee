package replacement;

import replacement.Model.User;

/** A group of routes answering within one request of {@link Api}: its state, request and viewer. */
abstract class Routes {
    final Api api;
    final Store st;
    final Req r;
    final User viewer;
    final Catalog cat;
    final Shapes sh;

    Routes(Api api) {
        this.api = api;
        this.st = api.st;
        this.r = api.r;
        this.viewer = api.viewer;
        this.cat = api.cat;
        this.sh = api.sh;
    }
}
